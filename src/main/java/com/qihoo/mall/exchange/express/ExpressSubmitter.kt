/*
 * Posts a return's shipping company and tracking number to the save-express URL, with a loading
 * indicator shown, and hands the server's reply to the caller's callback.
 */
package com.qihoo.mall.exchange.express

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.exchange.ExchangeUrls

class ExpressSubmitter(private val context: Context) : ContextInitializer {

    fun submit(
            hstr: String,
            returnId: String,
            preOrderId: String,
            expressCompany: String,
            expressNo: String,
            callback: ResponseCallback<Any>) {
        // All five values travel as request headers rather than body parameters, and the reply is
        // parsed as Any, so the callback gets an untyped result.
        SimpleRequest.Builder(context, Any::class.java)
                .setUrl(ExchangeUrls.INSTANCE.saveExpressUrl)
                .setLoadingEnabled(true)
                .addHeader("_HSTR", hstr)
                .addHeader("return_id", returnId)
                .addHeader("pre_order_id", preOrderId)
                .addHeader("express_company", expressCompany)
                .addHeader("express_no", expressNo)
                .setCallback(callback).buildPost()
    }

}
