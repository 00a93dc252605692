/*
 * Adds one activity route for the product screen to the caller's route map, declaring a single
 * named parameter "id".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.product.ProductActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$product implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The anonymous HashMap subclass fills its parameter table in an instance initializer, pairing
    // the name "id" with the Integer 8; priority is -1.
    atlas.put("/product/product", RouteMeta.build(RouteType.ACTIVITY, ProductActivity.class, "/product/product", "product", new HashMap<String, Integer>(){{put("id", 8); }}, -1, -2147483648));
  }
}
