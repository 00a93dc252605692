/*
 * Posts the hall request for one tab and item, sends both ids as headers, and hands the response
 * to the caller's callback.
 */
package com.qihoo.mall.rush

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.data.rush.DailyRush

class RushHallModel(private val context: Context?) :
    ContextInitializer {

    fun requestRushItems(tabId: String, itemId: String, callback: ResponseCallback<DailyRush>?) {
        SimpleRequest.Builder<DailyRush>(context, DailyRush::class.java).setCallback(callback)
            .setUrl(RushUrls.hall).addHeader("id", tabId).addHeader("item_id", itemId)
            .buildPost()
    }
}
