/*
 * Puts one activity route, the product list, into the route map handed in, with five named
 * parameters.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.products.ProductListActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$products implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key keeps the mixed-case "productList" while the path argument is all lowercase, so
    // lookups in this map need the mixed-case key; every parameter pairs with 8.
    atlas.put("/products/productList", RouteMeta.build(RouteType.ACTIVITY, ProductListActivity.class, "/products/productlist", "products", new HashMap<String, Integer>(){{put("key_q", 8); put("key_url", 8); put("key_cate", 8); put("key_title", 8); put("key_brand", 8); }}, -1, -2147483648));
  }
}
