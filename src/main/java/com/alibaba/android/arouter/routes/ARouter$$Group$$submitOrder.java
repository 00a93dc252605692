/*
 * Registers the order submission activity with two named parameters, "product" and "order", in the
 * route map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.submitorder.SubmitOrderActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$submitOrder implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group argument "submitorder" and the path are lowercase while the key keeps camel case;
    // both parameters pair with 10 and the extra is 1.
    atlas.put("/submitOrder/submitOrder", RouteMeta.build(RouteType.ACTIVITY, SubmitOrderActivity.class, "/submitorder/submitorder", "submitorder", new HashMap<String, Integer>(){{put("product", 10); put("order", 10); }}, -1, 1));
  }
}
