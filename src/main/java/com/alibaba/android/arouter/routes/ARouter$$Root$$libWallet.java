/*
 * Maps route group "wallet" to its group class; the wallet provider is indexed separately by
 * interface name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The route groups of the wallet module.
 */
public class ARouter$$Root$$libWallet implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Stores the class only, not an instance.
    routes.put("wallet", ARouter$$Group$$wallet.class);
  }
}
