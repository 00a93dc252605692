/*
 * Registers the search provider so a lookup by its interface's full name yields its class and
 * route.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.qihoo.mall.search.service.SearchImpl;

import java.util.Map;

/**
 * The search service, looked up by interface.
 */
public class ARouter$$Providers$$libSearch implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The key is the interface name; group "search" matches the path's first segment, and null
    // gives no parameter types.
    providers.put("com.qihoo.mall.common.iService.ISearch", RouteMeta.build(RouteType.PROVIDER, SearchImpl.class, "/search/impl", "search", null, -1, -2147483648));
  }
}
