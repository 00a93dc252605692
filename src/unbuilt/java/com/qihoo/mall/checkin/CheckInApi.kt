package com.qihoo.mall.checkin

import android.content.Context
import com.qihoo.frame.model.IModel
import com.qihoo.mall.checkin.entity.CheckInDates
import com.qihoo.mall.checkin.entity.CheckInResult
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.data.points.MyPoints

class CheckInApi(private val context: Context) : IModel {

    /**
     * Shows the request's loading indicator while the check-in is posted.
     */
    fun signIn(callback: ResponseCallback<CheckInResult>) {
        SimpleRequest.Builder.create<CheckInResult>(context)
            .setUrl(CheckInUrls.signinUrl)
            .setLoadingEnabled(true)
            .setCallback(callback)
            .buildPost()
    }

    /**
     * date is the yyyyMM month string built by the activity, sent as query_month.
     */
    fun queryDates(date: String, callback: ResponseCallback<CheckInDates>) {
        SimpleRequest.Builder.create<CheckInDates>(context)
            .setUrl(CheckInUrls.signinListUrl)
            .space("query_month", date)
            .setCallback(callback)
            .buildPost()
    }

    /**
     * All three requests are sent as POST.
     */
    fun queryPoints(callback: ResponseCallback<MyPoints>) {
        SimpleRequest.Builder.create<MyPoints>(context)
            .setUrl(CheckInUrls.indexUrl)
            .setCallback(callback)
            .buildPost()
    }
}
