package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The route groups of the category tab, the product lists and search.
 */
public class ARouter$$Root$$libPageCategory implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("category", ARouter$$Group$$category.class);
    routes.put("products", ARouter$$Group$$products.class);
    routes.put("search", ARouter$$Group$$search.class);
  }
}
