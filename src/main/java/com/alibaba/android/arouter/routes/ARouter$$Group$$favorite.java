/*
 * Registers MyFavoriteActivity as the only route of the favorite group, at "/favorite/favorite".
 * It has no typed extras and uses priority -1 with extra Integer.MIN_VALUE, the unflagged settings
 * most routes here use.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.favorite.MyFavoriteActivity;

import java.util.Map;

public class ARouter$$Group$$favorite implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/favorite/favorite", RouteMeta.build(RouteType.ACTIVITY, MyFavoriteActivity.class, "/favorite/favorite", "favorite", null, -1, Integer.MIN_VALUE));
  }
}
