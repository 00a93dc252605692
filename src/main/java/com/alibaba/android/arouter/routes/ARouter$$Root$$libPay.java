package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The route groups of the payment module: the payment page and its result pages.
 */
public class ARouter$$Root$$libPay implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("pay", ARouter$$Group$$pay.class);
    routes.put("payResult", ARouter$$Group$$payResult.class);
  }
}
