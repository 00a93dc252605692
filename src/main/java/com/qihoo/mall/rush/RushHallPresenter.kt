/*
 * Links RushHallFragment to RushHallModel: each request goes through a model built on first use.
 * The callback routes the response data to showRushItems and any error to finishRefresh(1).
 */
package com.qihoo.mall.rush

import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.rush.DailyRush

class RushHallPresenter(contentView: RushHallFragment) : BasePresenter<RushHallFragment, RushHallModel>(contentView) {

    private var model: RushHallModel? = null

    fun requestRushItems(tabId: String, itemId: String) {
        getModel()?.requestRushItems(tabId, itemId, object : ResponseCallback<DailyRush> {
            override fun onSuccess(data: SimpleResult<DailyRush>) {
                contentView.showRushItems(data.data)
            }

            override fun onError(error: HttpError) {
                // A failure stops the pull-to-refresh and shows the fragment's network error.
                contentView.finishRefresh(1)
            }

        })
    }

    override fun getModel(): RushHallModel? {
        // Built once, with the fragment's context at the time of the first call, and reused after
        // that.
        model = model ?: RushHallModel(contentView.context)
        return model
    }
}
