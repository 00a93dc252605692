/*
 * Adds one parameterless activity route, "/vip/center", in group "vip" to the route map passed to
 * loadInto.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.vip.VipCenterActivity;

import java.util.Map;

public class ARouter$$Group$$vip implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key and path match exactly; priority is -1 and extra is -2147483648.
    atlas.put("/vip/center", RouteMeta.build(RouteType.ACTIVITY, VipCenterActivity.class, "/vip/center", "vip", null, -1, -2147483648));
  }
}
