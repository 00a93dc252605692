/*
 * Maps route group "invoice" to the class that registers its routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The route groups of the invoice module.
 */
public class ARouter$$Root$$libInvoice implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Stores a class reference, so nothing of the group is created until a caller instantiates it.
    routes.put("invoice", ARouter$$Group$$invoice.class);
  }
}
