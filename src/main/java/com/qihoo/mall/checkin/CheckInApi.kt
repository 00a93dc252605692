/*
 * Wraps three POST requests to the check-in endpoints. Each one is built with
 * SimpleRequest.Builder and parsed into the given entity class before it reaches the callback.
 */
package com.qihoo.mall.checkin

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.mall.checkin.entity.CheckInDates
import com.qihoo.mall.checkin.entity.CheckInResult
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.data.points.MyPoints

class CheckInApi(private val context: Context) : ContextInitializer {

    /**
     * The only request here that enables the builder's loading option.
     */
    fun signIn(callback: ResponseCallback<CheckInResult>) {
        SimpleRequest.Builder(context, CheckInResult::class.java)
            .setUrl(CheckinUrls.INSTANCE.signinUrl)
            .setLoadingEnabled(true)
            .setCallback(callback)
            .buildPost()
    }

    /**
     * The month, in the yyyyMM form the activity builds, goes in the query_month header rather
     * than the body.
     */
    fun queryDates(date: String, callback: ResponseCallback<CheckInDates>) {
        SimpleRequest.Builder(context, CheckInDates::class.java)
            .setUrl(CheckinUrls.INSTANCE.signinListUrl)
            .addHeader("query_month", date)
            .setCallback(callback)
            .buildPost()
    }

    fun queryPoints(callback: ResponseCallback<MyPoints>) {
        SimpleRequest.Builder(context, MyPoints::class.java)
            .setUrl(CheckinUrls.INSTANCE.indexUrl)
            .setCallback(callback)
            .buildPost()
    }
}
