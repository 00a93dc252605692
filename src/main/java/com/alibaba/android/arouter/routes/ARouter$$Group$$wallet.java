/*
 * Registers the wallet implementation as a provider route at "/wallet/impl" under group "wallet".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.wallet.WalletImpl;

import java.util.Map;

public class ARouter$$Group$$wallet implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // No parameter table is given, so null is passed, and the key equals the path string.
    atlas.put("/wallet/impl", RouteMeta.build(RouteType.PROVIDER, WalletImpl.class, "/wallet/impl", "wallet", null, -1, -2147483648));
  }
}
