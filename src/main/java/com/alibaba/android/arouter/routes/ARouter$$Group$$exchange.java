/*
 * Registers five exchange screens as ACTIVITY routes: apply, apply result, detail, express input
 * and list. Apply, detail and list carry extra 1, and the other two keep Integer.MIN_VALUE. Any
 * interceptor that checks the extra value therefore sees the flag only on those three.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.exchange.ApplyExchangeActivity;
import com.qihoo.mall.exchange.detail.ExchangeDetailActivity;
import com.qihoo.mall.exchange.express.InputExchangeExpressActivity;
import com.qihoo.mall.exchange.list.ExchangeListActivity;
import com.qihoo.mall.exchange.result.ApplyExchangeResultActivity;

import java.util.Map;

public class ARouter$$Group$$exchange implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // order_id has code 8, matching the order_id extra of the pay and discussion routes.
    atlas.put("/exchange/apply", RouteMeta.build(RouteType.ACTIVITY, ApplyExchangeActivity.class, "/exchange/apply", "exchange", new java.util.HashMap<String, Integer>(){{put("order_id", 8); }}, -1, 1));
    // The key keeps "applyResult", but the path stored in the entry is "/exchange/applyresult".
    atlas.put("/exchange/applyResult", RouteMeta.build(RouteType.ACTIVITY, ApplyExchangeResultActivity.class, "/exchange/applyresult", "exchange", null, -1, Integer.MIN_VALUE));
    atlas.put("/exchange/detail", RouteMeta.build(RouteType.ACTIVITY, ExchangeDetailActivity.class, "/exchange/detail", "exchange", null, -1, 1));
    // hstr, pre_order_id and return_id share code 8. express_company_list has code 11, the only
    // extra in these groups with that code.
    atlas.put("/exchange/express", RouteMeta.build(RouteType.ACTIVITY, InputExchangeExpressActivity.class, "/exchange/express", "exchange", new java.util.HashMap<String, Integer>(){{put("hstr", 8); put("pre_order_id", 8); put("return_id", 8); put("express_company_list", 11); }}, -1, Integer.MIN_VALUE));
    // The list declares no extras, so it is reached by path alone.
    atlas.put("/exchange/list", RouteMeta.build(RouteType.ACTIVITY, ExchangeListActivity.class, "/exchange/list", "exchange", null, -1, 1));
  }
}
