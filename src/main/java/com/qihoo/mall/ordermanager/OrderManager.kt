/*
 * Runs the order pre-check request and routes its outcome. checkCartForOrder picks a flag and
 * calls checkCart, which posts the request and sends the reply to dispatchResult. A successful
 * reply is posted on the EventBus as an OrderErrorDetail. The five order-manager codes open an
 * OrderAlertDialog, and every other outcome is posted as an OrderErrorInfo. The ex string is
 * passed through unchanged into every posted event and dialog, so listeners can tell which caller
 * started the check.
 */
package com.qihoo.mall.ordermanager

import android.app.Activity
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.util.GsonUtil
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.order.OrderInfo
import com.qihoo.mall.data.product.ProductForOrder
import com.qihoo.mall.ordermanager.data.OrderError
import com.qihoo.mall.ordermanager.dialog.OrderAlertDialog
import com.qihoo.mall.ordermanager.error.OrderErrorDetail
import com.qihoo.mall.ordermanager.error.OrderErrorInfo
import org.greenrobot.eventbus.EventBus

object OrderManager {
    /**
     * Public entry point; loading shows by default. Callers that need flag 2 reach checkCart
     * directly, as the alert dialog does.
     */
    fun checkCartForOrder(activity: Activity, order: ProductForOrder?, ex: String, loadingEnabled: Boolean = true) {
        // checkCart flag: 0 with a single product, 1 without one
        val flag = if (order != null) 0 else 1
        checkCart(activity, order, ex, flag, loadingEnabled)
    }

    private fun dispatchResult(activity: Activity, order: ProductForOrder?, ex: String, code: Int,
                               message: String?, body: String?) {
        // Decides how to handle the reply based on the code returned inside an otherwise
        // successful HTTP response.
        when (code) {
            HttpError.ErrorCode.SUCCESS.code -> {
                // A missing body is parsed as an empty string. If parsing gives null, a PARSE_FAIL
                // error is posted instead.
                val info = GsonUtil.fromJson(body ?: "", OrderInfo::class.java)
                if (info != null) {
                    // The group of the product, when present, travels with the parsed order info.
                    EventBus.getDefault().post(OrderErrorDetail(ex, info, order?.group))
                } else {
                    EventBus.getDefault().post(OrderErrorInfo(ex, HttpError.ErrorCode.PARSE_FAIL.code, null))
                }
            }
            HttpError.ErrorCode.ORDER_MANAGER_ALL_SOLD_OUT.code,
            HttpError.ErrorCode.ORDER_MANAGER_SOME_SOLD_OUT.code,
            HttpError.ErrorCode.ORDER_MANAGER_PRICE_CHANGED.code,
            HttpError.ErrorCode.ORDER_MANAGER_OVER_BUY.code,
            HttpError.ErrorCode.ORDER_MANAGER_GIFT_SOLD_OUT.code -> {
                val error = GsonUtil.fromJson(body ?: "", OrderError::class.java)
                if (error != null) {
                    // Mode 0 means a confirm or continue in the dialog calls checkCart again with
                    // flag 2.
                    OrderAlertDialog(activity, code, order, ex, 0,
                        error.items, error.title, error.subtitle).show()
                } else {
                    EventBus.getDefault().post(OrderErrorInfo(ex, HttpError.ErrorCode.PARSE_FAIL.code, null))
                }
            }
            else -> {
                // Unlisted codes are passed on with the server's own message.
                EventBus.getDefault().post(OrderErrorInfo(ex, code, message))
            }
        }
    }

    /**
     * Order headers are sent only when a product is given. The checkCart header is always sent, so
     * a null order still carries its flag.
     */
    fun checkCart(activity: Activity, order: ProductForOrder?, ex: String, flag: Int,
                  loadingEnabled: Boolean = true) {
        SimpleRequest.Builder(activity, String::class.java, null).setUrl(OrderManagerUrls.INSTANCE.newOrderUrl)
            .setLoadingEnabled(loadingEnabled)
            .asString()
            .apply {
                if (order != null) {
                    addHeader("item_id", order.id)
                    // The count is sent as its decimal text, for example 3 becomes "3".
                    addHeader("num", order.count.toString())
                    addHeader("tuan_id", order.group)
                }
                addHeader("checkCart", flag.toString())
            }
            .setCallback(object : ResponseCallback<String> {
                override fun onError(error: HttpError) {
                    // Transport failures use the HttpError's own code and message rather than
                    // going through dispatchResult.
                    EventBus.getDefault().post(OrderErrorInfo(ex, error.errorCode, error.message))
                }

                override fun onSuccess(response: SimpleResult<String>) {
                    dispatchResult(activity, order, ex, response.code, response.message, response.data)
                }
            })
            .buildPost()
    }
}
