/*
 * Maps eight route groups, from "coupon" to "saves", each to its own group class in one shared
 * map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The route groups of the member pages and the campaign and dialog services.
 */
public class ARouter$$Root$$libMember implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Each put adds one independent group; the eight keys are distinct, so their order changes
    // nothing in the map.
    routes.put("coupon", ARouter$$Group$$coupon.class);
    routes.put("point", ARouter$$Group$$point.class);
    routes.put("checkIn", ARouter$$Group$$checkIn.class);
    routes.put("market", ARouter$$Group$$market.class);
    routes.put("dialog", ARouter$$Group$$dialog.class);
    routes.put("vip", ARouter$$Group$$vip.class);
    routes.put("growth", ARouter$$Group$$growth.class);
    routes.put("saves", ARouter$$Group$$saves.class);
  }
}
