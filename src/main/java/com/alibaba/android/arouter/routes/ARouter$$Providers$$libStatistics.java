/*
 * Registers the statistics provider so lookups by the interface's full name resolve to the wrapper
 * class at route "/statistics/impl".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.app.statistics.StatisticsWrapper;

import java.util.Map;

/**
 * The services of the statistics module, looked up by interface.
 */
public class ARouter$$Providers$$libStatistics implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // Group "statistics" equals the path's first segment; priority -1 and extra Integer.MIN_VALUE
    // match the other providers.
    providers.put("com.qihoo.mall.common.iService.IStatistics", RouteMeta.build(RouteType.PROVIDER, StatisticsWrapper.class, "/statistics/impl", "statistics", null, -1, -2147483648));
  }
}
