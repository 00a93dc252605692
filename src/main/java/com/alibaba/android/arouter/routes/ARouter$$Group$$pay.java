/*
 * Registers OrderPayActivity at "/pay/order", declaring amount, order_from and order_id all with
 * type code 8. The same three names and codes appear on the pay-fail route, so one set of values
 * can feed either screen.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.pay.payment.OrderPayActivity;

import java.util.Map;

public class ARouter$$Group$$pay implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/pay/order", RouteMeta.build(RouteType.ACTIVITY, OrderPayActivity.class, "/pay/order", "pay", new java.util.HashMap<String, Integer>(){{put("amount", 8); put("order_from", 8); put("order_id", 8); }}, -1, Integer.MIN_VALUE));
  }
}
