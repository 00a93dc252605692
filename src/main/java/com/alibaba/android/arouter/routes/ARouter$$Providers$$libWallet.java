/*
 * Registers the wallet provider so a lookup by its interface's full name finds the implementation
 * and route "/wallet/impl".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.qihoo.mall.wallet.WalletImpl;

import java.util.Map;

/**
 * The wallet service, looked up by interface.
 */
public class ARouter$$Providers$$libWallet implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The null argument gives the route no parameter type map.
    providers.put("com.qihoo.mall.common.iService.IWallet", RouteMeta.build(RouteType.PROVIDER, WalletImpl.class, "/wallet/impl", "wallet", null, -1, -2147483648));
  }
}
