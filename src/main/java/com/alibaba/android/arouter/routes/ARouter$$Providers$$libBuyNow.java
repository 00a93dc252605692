/*
 * Registers the buy-now implementation in the providers map, keyed by its interface's fully
 * qualified name rather than by path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.qihoo.mall.buy.now.BuyNowImpl;

import java.util.Map;

public class ARouter$$Providers$$libBuyNow implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The path "/buy/impl" and group "buy" are carried inside the RouteMeta, while the map key is
    // the interface name string.
    providers.put("com.qihoo.mall.common.iService.IBuyNow", RouteMeta.build(RouteType.PROVIDER, BuyNowImpl.class, "/buy/impl", "buy", null, -1, -2147483648));
  }
}
