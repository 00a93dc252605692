/*
 * Registers the order detail, history and list screens as ACTIVITY routes in the order group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.order.MyOrderActivity;
import com.qihoo.mall.order.detail.OrderDetailActivity;
import com.qihoo.mall.order.history.MyOrderHistoryActivity;

import java.util.Map;

public class ARouter$$Group$$order implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Detail and list set extra to 1, while history keeps Integer.MIN_VALUE. Only those two
    // therefore carry the flag that interceptors can read.
    atlas.put("/order/myOrderDetail", RouteMeta.build(RouteType.ACTIVITY, OrderDetailActivity.class, "/order/myorderdetail", "order", null, -1, 1));
    atlas.put("/order/myOrderHistory", RouteMeta.build(RouteType.ACTIVITY, MyOrderHistoryActivity.class, "/order/myorderhistory", "order", null, -1, Integer.MIN_VALUE));
    // order_tab uses code 3, the same code as coupon_tab.
    atlas.put("/order/myOrders", RouteMeta.build(RouteType.ACTIVITY, MyOrderActivity.class, "/order/myorders", "order", new java.util.HashMap<String, Integer>(){{put("order_tab", 3); }}, -1, 1));
  }
}
