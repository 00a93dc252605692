/*
 * Connects CheckInActivity to CheckInApi. Each load method gets the lazily created API, sends its
 * request and passes the parsed data to the matching show method on the activity. Failed requests
 * show a toast. The dates and points loads also switch the activity to its network-error state,
 * while a failed check-in leaves the page as it is.
 */
package com.qihoo.mall.checkin

import android.content.Context
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.mall.checkin.entity.CheckInDates
import com.qihoo.mall.checkin.entity.CheckInResult
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.points.MyPoints

class CheckInPresenter(contentView: CheckInActivity) :
    BasePresenter<CheckInActivity, CheckInApi>(contentView) {
    /**
     * Built on first use by getApi and reused for every later request.
     */
    private var api: CheckInApi? = null

    /**
     * Returns the same cached instance that the load methods use.
     */
    override fun getModel(): CheckInApi? {
        return getApi()
    }

    fun loadDates(date: String) {
        getApi()?.queryDates(date, object : ResponseCallback<CheckInDates> {
            override fun onError(error: HttpError) {
                (if (error.errorCode > 0)
                    if (error.message.isNullOrBlank())
                        "网络连接异常"
                    else
                        error.message
                else
                    "网络连接异常")?.toastShort()
                // Moves the activity to its network-error state, since it would otherwise stay in
                // the loading state.
                contentView.setViewState(1)
            }

            override fun onSuccess(response: SimpleResult<CheckInDates>) {
                contentView.showCheckInDates(response.data)
            }
        })
    }

    fun loadPoints() {
        getApi()?.queryPoints(object : ResponseCallback<MyPoints> {
            override fun onError(error: HttpError) {
                (if (error.errorCode > 0)
                    if (error.message.isNullOrBlank())
                        "网络连接异常"
                    else
                        error.message
                else
                    "网络连接异常")?.toastShort()
                contentView.setViewState(1)
            }

            override fun onSuccess(response: SimpleResult<MyPoints>) {
                contentView.showPoints(response.data)
            }
        })
    }

    fun loadCheckInStatus() {
        getApi()?.signIn(object : ResponseCallback<CheckInResult> {
            // Sign-in errors only show a toast; the calendar and its state stay unchanged.
            override fun onError(error: HttpError) {
                (if (error.errorCode > 0)
                    if (error.message.isNullOrBlank())
                        "网络连接异常"
                    else
                        error.message
                else
                    "网络连接异常")?.toastShort()
            }

            override fun onSuccess(response: SimpleResult<CheckInResult>) {
                contentView.showCheckInResult(response.data)
            }
        })
    }

    /**
     * The activity itself serves as the Context for the requests.
     */
    fun getApi(): CheckInApi? {
        if (api == null) {
            api = CheckInApi(contentView as Context)
        }
        return api
    }
}
