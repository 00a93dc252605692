/*
 * Registers the pay-fail and pay-success screens as ACTIVITY routes, both with extra 1. The key
 * group "payResult" is stored in each entry as "payresult".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.payresult.fail.PayFailActivity;
import com.qihoo.mall.payresult.success.PaySuccessActivity;

import java.util.Map;

public class ARouter$$Group$$payResult implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The fail screen takes the same amount, order_from and order_id trio as "/pay/order".
    atlas.put("/payResult/fail", RouteMeta.build(RouteType.ACTIVITY, PayFailActivity.class, "/payresult/fail", "payresult", new java.util.HashMap<String, Integer>(){{put("amount", 8); put("order_from", 8); put("order_id", 8); }}, -1, 1));
    // Besides amount and order_id, the success screen takes order_express with code 8, jackpot
    // with 9, order_time with 4 and notice with 10.
    atlas.put("/payResult/success", RouteMeta.build(RouteType.ACTIVITY, PaySuccessActivity.class, "/payresult/success", "payresult", new java.util.HashMap<String, Integer>(){{put("order_express", 8); put("amount", 8); put("jackpot", 9); put("order_time", 4); put("order_id", 8); put("notice", 10); }}, -1, 1));
  }
}
