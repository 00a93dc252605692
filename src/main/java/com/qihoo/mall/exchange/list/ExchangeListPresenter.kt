/*
 * Connects the list screen to its API. getModel creates the API lazily, and loadPage forwards each
 * result back to the activity: showList on success, onLoadFinished(1) on error.
 */
package com.qihoo.mall.exchange.list

import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.exchange.entity.ExchangeList

class ExchangeListPresenter(contentView: ExchangeListActivity) : BasePresenter<ExchangeListActivity, ExchangeListApi>(contentView) {

    private var api: ExchangeListApi? = null

    /**
     * Built on the first call with the activity as its Context, then reused for every later page.
     */
    override fun getModel(): ExchangeListApi? {
        if (api == null) {
            api = ExchangeListApi(contentView)
        }
        return api
    }

    fun loadPage(page: String) {
        getModel()?.fetchList(page, object : ResponseCallback<ExchangeList> {
            override fun onSuccess(response: SimpleResult<ExchangeList>) {
                // response.data may be null; showList treats that case as a failure.
                contentView.showList(response.data)
            }

            override fun onError(error: HttpError) {
                contentView.onLoadFinished(1)
            }
        })
    }
}
