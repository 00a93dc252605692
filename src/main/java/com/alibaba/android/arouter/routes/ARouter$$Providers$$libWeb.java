/*
 * Registers the redirect provider of the web module, keyed by its interface's full name, at route
 * "/web/redirect".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.qihoo.mall.web.impl.IRedirectImpl;

import java.util.Map;

/**
 * The services of the web module, looked up by interface.
 */
public class ARouter$$Providers$$libWeb implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // Here the path's last segment is "redirect", not "impl", while the group stays the first
    // segment, "web".
    providers.put("com.qihoo.mall.common.iService.IRedirect", RouteMeta.build(RouteType.PROVIDER, IRedirectImpl.class, "/web/redirect", "web", null, -1, -2147483648));
  }
}
