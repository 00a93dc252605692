/*
 * Registers the share service implementation as a PROVIDER route at "/share/impl" in group
 * "share".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.app.share.ShareImpl;

import java.util.Map;

public class ARouter$$Group$$share implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // No parameters, priority -1 and extra -2147483648, like the search, statistics, wallet and
    // web provider routes.
    atlas.put("/share/impl", RouteMeta.build(RouteType.PROVIDER, ShareImpl.class, "/share/impl", "share", null, -1, -2147483648));
  }
}
