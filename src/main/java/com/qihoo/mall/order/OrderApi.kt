/*
 * Wraps each order-related server call in a SimpleRequest built on the shared context, sending the
 * call's identifiers as headers and handing the typed result to the caller's ResponseCallback.
 * Each method takes its URL from OrderUrls and names the response class the builder should
 * produce. All but loadPickUpCode finish the chain with buildPost, and none of them returns
 * anything.
 */
package com.qihoo.mall.order

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.order.entity.OrderDetail
import com.qihoo.mall.order.entity.OrderHistoryList
import com.qihoo.mall.order.entity.OrderList
import com.qihoo.mall.order.entity.PickUpQRCode

class OrderApi(private val context: Context?) : ContextInitializer {

    /**
     * Chooses between two endpoints. Status 1 uses the cancel-payed-order URL, and any other
     * value, such as 0 or 2, uses the plain cancel URL. The response is typed as Any, so it is not
     * mapped to an order entity.
     */
    fun queryOrderStatus(id: String, status: Int, callback: ResponseCallback<Any>) {
        val url = if (status == 1) OrderUrls.getCancelPayedOrderUrl() else OrderUrls.getCancelOrderUrl()
        SimpleRequest.Builder(context, Any::class.java)
                .setUrl(url)
                .setLoadingEnabled(true)
                .addHeader("id", id)
                .setCallback(callback)
                .buildPost()
    }

    // 加载订单变更历史
    fun loadOrderHistory(id: String, callback: ResponseCallback<OrderHistoryList>) {
        SimpleRequest.Builder(context, OrderHistoryList::class.java)
                .setUrl(OrderUrls.getOrderHistoryUrl())
                .setParams()
                .addHeader("id", id)
                .setCallback(callback)
                .buildPost()
    }

    /**
     * Despite its name, this posts to the finish-order URL. It is the only call here that sends a
     * token header next to the id.
     */
    fun cancelOrder(id: String, token: String, callback: ResponseCallback<Any>) {
        SimpleRequest.Builder(context, Any::class.java)
                .setUrl(OrderUrls.getFinishOrderUrl())
                .setLoadingEnabled(true)
                .addHeader("id", id)
                .addHeader("token", token)
                .setCallback(callback)
                .buildPost()
    }

    /**
     * Page, size and status all arrive as strings and go out as headers. None of them is checked
     * here.
     */
    fun loadOrderList(page: String, size: String, status: String, callback: ResponseCallback<OrderList>) {
        SimpleRequest.Builder(context, OrderList::class.java)
                .setUrl(OrderUrls.getOrderListUrl())
                .setParams()
                .addHeader("status", status)
                .addHeader("page", page)
                .addHeader("size", size)
                .setCallback(callback)
                .buildPost()
    }

    /**
     * Only this call lets the caller decide whether the loading indicator is shown.
     */
    fun loadOrderDetail(id: String, loading: Boolean, callback: ResponseCallback<OrderDetail>) {
        SimpleRequest.Builder(context, OrderDetail::class.java)
                .setUrl(OrderUrls.getOrderDetailUrl())
                .addHeader("id", id)
                .setLoadingEnabled(loading)
                .setCallback(callback)
                .buildPost()
    }

    /**
     * The order id goes in an order_id header. The chain ends with build() rather than the
     * buildPost() every other method uses.
     */
    fun loadPickUpCode(orderId: String, callback: ResponseCallback<PickUpQRCode>) {
        SimpleRequest.Builder(context, PickUpQRCode::class.java)
                .setUrl(OrderUrls.getPickupInfoUrl())
                .setLoadingEnabled(true)
                .addHeader("order_id", orderId)
                .setCallback(callback)
                .build()
    }

}
