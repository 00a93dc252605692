/*
 * Passes the activity's load requests to PointsApi and routes each result back to
 * MyPointsActivity, following every data or error callback with a handleLoadState code. Full loads
 * report 0 on success and 1 on failure. Page loads report 10 on both outcomes, which is what lets
 * the activity request the next page. The PointsApi instance is built on first use and reused
 * afterward.
 */
package com.qihoo.mall.points

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.points.MyPoints
import com.qihoo.mall.data.points.MyPointsList

class MyPointsPresenter(contentView: MyPointsActivity) : BasePresenter<MyPointsActivity, PointsApi>(contentView) {

    private var service: PointsApi? = null

    override fun getModel(): PointsApi? {
        return getService()
    }

    /**
     * On failure the server message is kept only when errorCode is positive and the text is not
     * blank. E.g. code 500 with text shows that text, while code 0 or a blank message shows the
     * fixed fallback.
     */
    fun loadPoints() {
        getService()?.requestPoints(object : ResponseCallback<MyPoints> {
            override fun onError(error: HttpError) {
                var errorText: String? = error.message
                if (error.errorCode > 0) {
                    if (errorText.isNullOrBlank()) {
                        errorText = "网络连接异常"
                    }
                } else {
                    errorText = "网络连接异常"
                }
                (contentView as MyPointsActivity).showToast(errorText!!)
                (contentView as MyPointsActivity).handleLoadState(1)
            }

            override fun onSuccess(response: SimpleResult<MyPoints>) {
                // The data may be null; onPointsLoaded handles that case before state 0 ends
                // loading.
                val data = response.data
                (contentView as MyPointsActivity).onPointsLoaded(data)
                (contentView as MyPointsActivity).handleLoadState(0)
            }
        })

    }

    /**
     * Uses the same error rules as loadPoints with a different fallback text; state 10 is sent on
     * both outcomes so the activity's scroll guard is cleared.
     */
    fun loadPointsPage(page: String) {
        getService()?.requestPointsPage(page, object : ResponseCallback<MyPointsList> {
            override fun onError(error: HttpError) {
                var errorText: String? = error.message
                if (error.errorCode > 0) {
                    if (errorText.isNullOrBlank()) {
                        errorText = "加载积分信息失败"
                    }
                } else {
                    errorText = "加载积分信息失败"
                }
                (contentView as MyPointsActivity).showToast(errorText!!)
                (contentView as MyPointsActivity).handleLoadState(10)
            }

            override fun onSuccess(response: SimpleResult<MyPointsList>) {
                val data = response.data
                (contentView as MyPointsActivity).onPointsListLoaded(data)
                (contentView as MyPointsActivity).handleLoadState(10)
            }
        })
    }

    /**
     * Lazily builds the API with the activity as its Context and caches it in service.
     */
    fun getService(): PointsApi? {
        if (service == null) {
            service = PointsApi(contentView as Context)
        }
        return service
    }
}
