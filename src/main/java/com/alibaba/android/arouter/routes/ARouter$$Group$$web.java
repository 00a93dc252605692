/*
 * Registers two entries for group "web": a browser activity taking "extra" and "url" parameters,
 * and a redirect provider.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.web.browser.BrowserActivity;
import com.qihoo.mall.web.impl.IRedirectImpl;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$web implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The initializer pairs "extra" with 10 and "url" with 8, so the two parameters carry
    // different Integer values.
    atlas.put("/web/browser", RouteMeta.build(RouteType.ACTIVITY, BrowserActivity.class, "/web/browser", "web", new HashMap<String, Integer>(){{put("extra", 10); put("url", 8); }}, -1, -2147483648));
    // Both web entries go into the map in the same loadInto call, so one group load makes both
    // paths available.
    atlas.put("/web/redirect", RouteMeta.build(RouteType.PROVIDER, IRedirectImpl.class, "/web/redirect", "web", null, -1, -2147483648));
  }
}
