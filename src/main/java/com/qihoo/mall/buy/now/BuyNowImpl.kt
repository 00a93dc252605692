/*
 * Starts an immediate purchase and reports the outcome to the caller. buyNow posts the item id,
 * quantity and group id as headers to the order URL with a loading indicator. On a reply,
 * dispatchResult parses a successful string body into OrderInfo. When parsing works, it routes to
 * the submit-order screen with the order and the product, then reports code 0. Parse failures,
 * server error codes and network errors each reach the same callback as a code and a message.
 */
package com.qihoo.mall.buy.now

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.util.GsonUtil
import com.qihoo.mall.common.iService.IBuyNow
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.order.OrderInfo
import com.qihoo.mall.data.product.ProductForOrder

/**
 * 立即购买接口的实现
 */
class BuyNowImpl : IBuyNow {

    override fun init(context: Context) {
        // Runs the interface's default init body unchanged.
        IBuyNow.DefaultImpls.init(this, context)
    }

    override fun buyNow(
        context: Context,
        id: String,
        num: Int,
        tuanId: String?,
        callback: (Int, String?) -> Unit
    ) {
        SimpleRequest
            .Builder(context, String::class.java)
            .setUrl(BuyNowUrls.getOrderUrl())
            .setLoadingEnabled(true)
            .asString()
            .addHeader("item_id", id)
            .addHeader("num", "$num")
            .addHeader("tuan_id", tuanId ?: "")
            .addHeader("checkCart", "0")
            .setCallback(object : ResponseCallback<String> {
                override fun onSuccess(response: SimpleResult<String>) {
                    dispatchResult(
                        context,
                        response.code,
                        response.message,
                        response.data,
                        ProductForOrder(id, num, tuanId ?: ""),
                        callback)
                }

                override fun onError(error: HttpError) {
                    // Network failures report the HttpError's own code and message, and no
                    // navigation happens.
                    callback(error.errorCode, error.message)
                }
            })
            .buildPost()
    }

    /**
     * 处理数据结果
     */
    private fun dispatchResult(
        context: Context,
        code: Int,
        message: String?,
        data: String?,
        order: ProductForOrder,
        callback: (Int, String?) -> Unit
    ) {
        if (code == HttpError.ErrorCode.SUCCESS.code) {
            // A null body is passed as an empty string, and any null result takes the
            // parse-failure branch.
            val orderInfo = GsonUtil.fromJson(data ?: "", OrderInfo::class.java)
            var errorCode = 0
            var errorMessage: String? = null
            if (orderInfo != null) {
                ARouter.getInstance()
                    .build("/submitOrder/submitOrder")
                    .withParcelable("order", orderInfo)
                    .withParcelable("product", order)
                    .navigation(context)
            } else {
                errorCode = HttpError.ErrorCode.PARSE_FAIL.code
                errorMessage = "数据解析错误，请稍后再试"
            }
            // Runs after navigation is requested, giving 0 and a null message on success.
            callback.invoke(errorCode, errorMessage)
        } else {
            // Server codes other than success pass through unchanged with the server's message.
            callback.invoke(code, message)
        }
    }
}
