/*
 * Registers LostRoutes under the DegradeService interface name, so ARouter's lookup of that
 * service finds it.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.qihoo.mall.LostRoutes;

import java.util.Map;

/** For tests: see ARouter$$Root$$testLostRoutes. */
public class ARouter$$Providers$$testLostRoutes implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // Type, path and group match the group table's entry, through which ARouter resolves this
    // provider.
    providers.put("com.alibaba.android.arouter.facade.service.DegradeService", RouteMeta.build(RouteType.PROVIDER, LostRoutes.class, "/testLostRoutes/degrade", "testLostRoutes", null, -1, Integer.MIN_VALUE));
  }
}
