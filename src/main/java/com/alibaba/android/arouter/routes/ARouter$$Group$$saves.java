/*
 * Fills the route map with one activity route, "/saves/vipSaves", that takes no parameters.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.saves.VipSavesActivity;

import java.util.Map;

public class ARouter$$Group$$saves implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key keeps "vipSaves" camel case but the path argument is lowercase
    // "/saves/vipsaves".
    atlas.put("/saves/vipSaves", RouteMeta.build(RouteType.ACTIVITY, VipSavesActivity.class, "/saves/vipsaves", "saves", null, -1, -2147483648));
  }
}
