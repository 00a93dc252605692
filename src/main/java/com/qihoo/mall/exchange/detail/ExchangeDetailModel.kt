/*
 * Sends a POST to the return order detail URL with the order id as an "id" header. The parsed
 * ExchangeDetail result or the error is handed to the caller's callback.
 */
package com.qihoo.mall.exchange.detail

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.exchange.ExchangeUrls
import com.qihoo.mall.exchange.entity.ExchangeDetail

class ExchangeDetailModel(private val context: Context?) : ContextInitializer {

    /**
     * Returns nothing; the outcome arrives only through callback.
     */
    fun fetchDetail(id: String, callback: ResponseCallback<ExchangeDetail>){
        SimpleRequest.Builder(
            context,
            ExchangeDetail::class.java,
            null
        )
            .setUrl(ExchangeUrls.INSTANCE.returnOrderDetailUrl)
            .addHeader("id", id)
            .setCallback(callback)
            .buildPost()
    }

}
