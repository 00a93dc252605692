/*
 * Links ApplyExchangeActivity to ExchangeService. It forwards a commit or an info lookup to the
 * service and routes each callback back to the activity. The service is built lazily on first use,
 * from the view cast to Context, and reused after that, so the view must be a Context when the
 * first call happens. A failed commit shows the server's message, or a default text when there is
 * none. A failed lookup sets loading state 1.
 */
package com.qihoo.mall.exchange

import android.content.Context
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.exchange.entity.ExchangeCommit
import com.qihoo.mall.exchange.entity.ExchangeInfo

class ApplyExchangePresenter(applyExchangeActivity: ApplyExchangeActivity) : BasePresenter<ApplyExchangeActivity, ExchangeService>(applyExchangeActivity) {
    /**
     * Cached instance; it stays null until getService first runs.
     */
    private var service: ExchangeService? = null
    override fun onStop() {

    }

    /**
     * The model is the same lazily built service the request methods use.
     */
    override fun getModel(): ExchangeService? = getService()

    /**
     * On success the activity only refreshes its action bar; the response body is not read.
     */
    fun commitExchange(exchangeCommit: ExchangeCommit) {
        getService()?.commitExchange(exchangeCommit, object : ResponseCallback<Any> {
            override fun onError(error: HttpError) {
                (contentView as ApplyExchangeActivity).showToast(error.extra ?: "提交失败，请稍后再试")
            }

            override fun onSuccess(response: SimpleResult<Any>) {
                (contentView as ApplyExchangeActivity).refreshActionBar()
            }
        })
    }

    fun loadExchangeInfo(orderId: String) {
        getService()?.fetchExchangeInfo(orderId, object : ResponseCallback<ExchangeInfo> {
            override fun onError(error: HttpError) {
                (contentView as ApplyExchangeActivity).setLoadingState(1)
            }

            // response.data is handed to showExchangeInfo as is, with no null check here.
            override fun onSuccess(response: SimpleResult<ExchangeInfo>) {
                (contentView as ApplyExchangeActivity).showExchangeInfo(response.data)
            }
        })
    }

    /**
     * Creates the service once and returns the same instance on later calls.
     */
    fun getService(): ExchangeService? {
        if (null == this.service) {
            service = ExchangeService(contentView as Context)
        }
        return service
    }
}
