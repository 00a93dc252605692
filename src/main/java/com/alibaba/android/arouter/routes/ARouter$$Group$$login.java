/*
 * Registers LoginImpl as a PROVIDER under "/login/uc", so requesting that path yields a service
 * object. It takes no typed extras.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.login.LoginImpl;

import java.util.Map;

public class ARouter$$Group$$login implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/login/uc", RouteMeta.build(RouteType.PROVIDER, LoginImpl.class, "/login/uc", "login", null, -1, Integer.MIN_VALUE));
  }
}
