package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The route group of the exchange module: apply for a return, its result, my returns, a return's
 * detail and its courier.
 */
public class ARouter$$Root$$libExchange implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("exchange", ARouter$$Group$$exchange.class);
  }
}
