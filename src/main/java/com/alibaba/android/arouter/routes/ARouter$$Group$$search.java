/*
 * Registers two parameterless entries for group "search": a provider at "/search/impl" and an
 * activity at "/search/search".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.search.SearchActivity;
import com.qihoo.mall.search.service.SearchImpl;

import java.util.Map;

public class ARouter$$Group$$search implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The PROVIDER type marks this path as resolving to a service implementation rather than a
    // screen to launch.
    atlas.put("/search/impl", RouteMeta.build(RouteType.PROVIDER, SearchImpl.class, "/search/impl", "search", null, -1, -2147483648));
    atlas.put("/search/search", RouteMeta.build(RouteType.ACTIVITY, SearchActivity.class, "/search/search", "search", null, -1, -2147483648));
  }
}
