/*
 * Registers IMarketingImpl as a PROVIDER under "/market/impl", in group "market". Requesting that
 * path yields a service object, and no extras are declared.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.marketing.IMarketingImpl;

import java.util.Map;

public class ARouter$$Group$$market implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/market/impl", RouteMeta.build(RouteType.PROVIDER, IMarketingImpl.class, "/market/impl", "market", null, -1, Integer.MIN_VALUE));
  }
}
