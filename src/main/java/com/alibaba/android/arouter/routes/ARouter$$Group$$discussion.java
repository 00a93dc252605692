/*
 * Registers the discussion editor, list and post-success screens as ACTIVITY routes. The editor
 * and success routes set extra to 1, while the list keeps Integer.MIN_VALUE. An interceptor that
 * reads a route's extra value can therefore act on the first two only.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.discussions.edit.DiscussionsEditorActivity;
import com.qihoo.mall.discussions.list.DiscussionsListActivity;
import com.qihoo.mall.discussions.success.DiscussionsPostSuccessActivity;

import java.util.Map;

public class ARouter$$Group$$discussion implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The editor takes order_id and the list takes product_id, both with type code 8.
    atlas.put("/discussion/editor", RouteMeta.build(RouteType.ACTIVITY, DiscussionsEditorActivity.class, "/discussion/editor", "discussion", new java.util.HashMap<String, Integer>(){{put("order_id", 8); }}, -1, 1));
    atlas.put("/discussion/list", RouteMeta.build(RouteType.ACTIVITY, DiscussionsListActivity.class, "/discussion/list", "discussion", new java.util.HashMap<String, Integer>(){{put("product_id", 8); }}, -1, Integer.MIN_VALUE));
    // The success route has a null extras map, so the screen receives no value by injected name.
    atlas.put("/discussion/post/success", RouteMeta.build(RouteType.ACTIVITY, DiscussionsPostSuccessActivity.class, "/discussion/post/success", "discussion", null, -1, 1));
  }
}
