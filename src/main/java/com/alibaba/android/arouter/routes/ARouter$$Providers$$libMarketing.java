/*
 * Adds the marketing implementation to the providers map, keyed by the fully qualified name of the
 * interface it serves.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.qihoo.mall.marketing.IMarketingImpl;

import java.util.Map;

public class ARouter$$Providers$$libMarketing implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The group is "market" with path "/market/impl"; there are no parameters, priority is -1 and
    // extra is -2147483648.
    providers.put("com.qihoo.mall.common.iService.IMarketing", RouteMeta.build(RouteType.PROVIDER, IMarketingImpl.class, "/market/impl", "market", null, -1, -2147483648));
  }
}
