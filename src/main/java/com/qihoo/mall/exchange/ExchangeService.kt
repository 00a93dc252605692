/*
 * Builds the POST requests that submit an exchange or return and that read a return order's
 * details. commitExchange sends each upload image path as a numbered img_file parameter and the
 * order fields as headers, with the loading indicator on. fetchExchangeInfo sends only the order
 * id header. Both pass the caller's callback straight to SimpleRequest, so results go back to
 * whoever called.
 */
package com.qihoo.mall.exchange

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.exchange.entity.ExchangeCommit
import com.qihoo.mall.exchange.entity.ExchangeInfo

/**
 * context may be null; it is passed unchanged to every request builder.
 */
class ExchangeService(private val context: Context?) : ContextInitializer {
    fun commitExchange(exchangeCommit: ExchangeCommit, callback: ResponseCallback<Any>?) {
        val uploadImagePath = exchangeCommit.uploadImagePath
        val map = HashMap<String, String>()
        // Example: paths ["a","b"] become img_file[0]="a" and img_file[1]="b"; a null or empty
        // list sends an empty map.
        if (uploadImagePath != null && uploadImagePath.size > 0) {
            val size = uploadImagePath.size
            for (i in 0..size - 1) {
                map.put("img_file[" + i + "]", uploadImagePath[i])
            }
        }
        SimpleRequest.Builder(context, Any::class.java, null)
                .setUrl(ExchangeUrls.INSTANCE.addReturnOrderUrl)
                .setLoadingEnabled(true)
                .setParams(map)
                .addHeader("type", exchangeCommit.type.toString())
                .addHeader("order_id", exchangeCommit.orderId)
                .addHeader("item_info", exchangeCommit.itemInfo ?: "")
                .addHeader("return_desc", exchangeCommit.returnDesc ?: "")
                .addHeader("return_reason", exchangeCommit.returnReason.toString())
                .setCallback(callback)
                .buildPost()
    }

    fun fetchExchangeInfo(orderId: String, callback: ResponseCallback<ExchangeInfo>?) {
        SimpleRequest.Builder(context, ExchangeInfo::class.java, null)
                .setUrl(ExchangeUrls.INSTANCE.returnOrderUrl)
                .addHeader("order_id", orderId)
                .setCallback(callback)
                .buildPost()

    }
}
