/*
 * Adds the single path /testLostRoutes/degrade to ARouter's route table, bound to LostRoutes as a
 * provider of group testLostRoutes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.LostRoutes;

import java.util.Map;

/** For tests: see ARouter$$Root$$testLostRoutes. */
public class ARouter$$Group$$testLostRoutes implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Path and group must equal the provider table's entry, which reuses them.
    atlas.put("/testLostRoutes/degrade", RouteMeta.build(RouteType.PROVIDER, LostRoutes.class, "/testLostRoutes/degrade", "testLostRoutes", null, -1, Integer.MIN_VALUE));
  }
}
