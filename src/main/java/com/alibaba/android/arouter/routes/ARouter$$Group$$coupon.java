/*
 * Registers the coupon list and coupon product list screens as ACTIVITY routes in the coupon
 * group. Each declares exactly one extra injected by name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.coupon.MyCouponActivity;
import com.qihoo.mall.coupon.product.CouponProductListActivity;

import java.util.Map;

public class ARouter$$Group$$coupon implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // coupon_tab uses type code 3, the same code that order_tab uses in the order group.
    atlas.put("/coupon/myCoupon", RouteMeta.build(RouteType.ACTIVITY, MyCouponActivity.class, "/coupon/mycoupon", "coupon", new java.util.HashMap<String, Integer>(){{put("coupon_tab", 3); }}, -1, Integer.MIN_VALUE));
    // coupon_id uses code 8, the code shared by id extras such as order_id and product_id in other
    // groups, so all of them are passed in one form.
    atlas.put("/coupon/productList", RouteMeta.build(RouteType.ACTIVITY, CouponProductListActivity.class, "/coupon/productlist", "coupon", new java.util.HashMap<String, Integer>(){{put("coupon_id", 8); }}, -1, Integer.MIN_VALUE));
  }
}
