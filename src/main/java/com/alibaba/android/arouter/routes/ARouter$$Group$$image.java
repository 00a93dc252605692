/*
 * Registers ImagePreviewActivity at "/image/preview". Its extras map is null, so any data the
 * preview needs is not injected by declared name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.image.ImagePreviewActivity;

import java.util.Map;

public class ARouter$$Group$$image implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/image/preview", RouteMeta.build(RouteType.ACTIVITY, ImagePreviewActivity.class, "/image/preview", "image", null, -1, Integer.MIN_VALUE));
  }
}
