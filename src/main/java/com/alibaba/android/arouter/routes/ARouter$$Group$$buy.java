/*
 * Adds a PROVIDER route under "/buy/impl", so navigating there yields a BuyNowImpl service object
 * instead of opening a screen. Another put under the same key would replace this entry.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.buy.now.BuyNowImpl;

import java.util.Map;

public class ARouter$$Group$$buy implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/buy/impl", RouteMeta.build(RouteType.PROVIDER, BuyNowImpl.class, "/buy/impl", "buy", null, -1, Integer.MIN_VALUE));
  }
}
