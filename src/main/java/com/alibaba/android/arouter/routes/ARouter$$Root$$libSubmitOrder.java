/*
 * Maps route group "submitOrder" to the class holding that group's routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The route groups of the order confirmation module.
 */
public class ARouter$$Root$$libSubmitOrder implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Map keys match exactly, so the group must be asked for as "submitOrder", case included.
    routes.put("submitOrder", ARouter$$Group$$submitOrder.class);
  }
}
