/*
 * Registers the login implementation in the providers map under the fully qualified name of its
 * interface.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.qihoo.mall.login.LoginImpl;

import java.util.Map;

public class ARouter$$Providers$$libLogin implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The meta carries the path "/login/uc" and group "login", so the path differs from the key
    // used in this map.
    providers.put("com.qihoo.mall.common.iService.ILogin", RouteMeta.build(RouteType.PROVIDER, LoginImpl.class, "/login/uc", "login", null, -1, -2147483648));
  }
}
