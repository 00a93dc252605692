/*
 * Submits return-shipment express details for InputExchangeExpressActivity and sends the outcome
 * back to that screen. A single ExpressSubmitter is created on first use and reused by both
 * getModel and submitExpress. On success the server message goes to finishWithResult, which closes
 * the screen. On error a toast is shown and the screen stays open, so the user can retry.
 */
package com.qihoo.mall.exchange.express

import android.content.Context

import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult

class ExchangeExpressPresenter(applyExchangeActivity: InputExchangeExpressActivity) :
    BasePresenter<InputExchangeExpressActivity, ExpressSubmitter>(applyExchangeActivity) {

    private var request: ExpressSubmitter? = null

    override fun getModel(): ExpressSubmitter? {
        return getRequest()
    }

    override fun onStop() {
    }

    /**
     * Lazily builds the submitter from contentView, so contentView must already be a Context when
     * this is first called.
     */
    fun getRequest(): ExpressSubmitter? {
        if (request == null) {
            request = ExpressSubmitter(contentView as Context)
        }
        return request
    }

    fun submitExpress(
        hstr: String,
        returnId: String,
        preOrderId: String,
        expressCompany: String,
        expressNo: String
    ) {
        getRequest()?.submit(
            hstr,
            returnId,
            preOrderId,
            expressCompany,
            expressNo,
            object : ResponseCallback<Any> {
                // The server message can be empty; finishWithResult then skips the toast.
                override fun onSuccess(response: SimpleResult<Any>) {
                    (contentView as InputExchangeExpressActivity).finishWithResult(response.message)
                }

                override fun onError(error: HttpError) {
                    val act = contentView as InputExchangeExpressActivity
                    // Falls back to a fixed message when the error carries no extra text.
                    act.showToast(error.extra ?: "保存失败，请稍后再试")
                }
            })
    }
}
