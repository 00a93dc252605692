/*
 * Adds one provider route, "/statistics/impl", whose target is the statistics wrapper class, to
 * the supplied route map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.app.statistics.StatisticsWrapper;

import java.util.Map;

public class ARouter$$Group$$statistics implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // A single put means loading this group adds exactly one key; any value already stored under
    // that key is replaced.
    atlas.put("/statistics/impl", RouteMeta.build(RouteType.PROVIDER, StatisticsWrapper.class, "/statistics/impl", "statistics", null, -1, -2147483648));
  }
}
