/*
 * Builds and sends the two POST requests behind the points screen, parsing the summary as MyPoints
 * and each list page as MyPointsList. Results are handed to the given callback.
 */
package com.qihoo.mall.points

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.data.points.MyPoints
import com.qihoo.mall.data.points.MyPointsList

class PointsApi(private val context: Context) : ContextInitializer {

    fun requestPoints(callback: ResponseCallback<MyPoints>?) {
        SimpleRequest.Builder(context, MyPoints::class.java)
            .setUrl(PointsUrls.INSTANCE.getMemberIndexUrl())
            .setCallback(callback)
            .buildPost()
    }

    /**
     * The page number and a fixed page size of 20 are sent as request headers, not as body fields.
     */
    fun requestPointsPage(page: String, callback: ResponseCallback<MyPointsList>?) {
        SimpleRequest.Builder(context, MyPointsList::class.java)
            .setUrl(PointsUrls.INSTANCE.getPointsListUrl())
            .addHeader("pageNum", page)
            .addHeader("pageSize", "20")
            .setCallback(callback)
            .buildPost()
    }
}
