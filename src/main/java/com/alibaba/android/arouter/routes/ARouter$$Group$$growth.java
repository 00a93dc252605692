/*
 * Registers GrowthValueActivity under the key "/growth/growthValue", storing the lowercase path
 * "/growth/growthvalue" in the entry. It declares no extras and no flag.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.growth.GrowthValueActivity;

import java.util.Map;

public class ARouter$$Group$$growth implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/growth/growthValue", RouteMeta.build(RouteType.ACTIVITY, GrowthValueActivity.class, "/growth/growthvalue", "growth", null, -1, Integer.MIN_VALUE));
  }
}
