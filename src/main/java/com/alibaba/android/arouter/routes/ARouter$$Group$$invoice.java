/*
 * Registers the invoice opening and preview screens as ACTIVITY routes in the invoice group. Only
 * the opening screen declares extras.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qihoo.mall.invoice.InvoicePreviewActivity;
import com.qihoo.mall.invoice.OpenInvoiceActivity;

import java.util.Map;

public class ARouter$$Group$$invoice implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The opening screen takes six extras: invoice_info and invoice_history with code 9, ex with
    // code 4, action with code 3, and order_id and token with code 8.
    atlas.put("/invoice/openInvoice", RouteMeta.build(RouteType.ACTIVITY, OpenInvoiceActivity.class, "/invoice/openinvoice", "invoice", new java.util.HashMap<String, Integer>(){{put("invoice_info", 9); put("ex", 4); put("invoice_history", 9); put("action", 3); put("order_id", 8); put("token", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/invoice/previewInvoice", RouteMeta.build(RouteType.ACTIVITY, InvoicePreviewActivity.class, "/invoice/previewinvoice", "invoice", null, -1, Integer.MIN_VALUE));
  }
}
