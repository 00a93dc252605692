/*
 * Connects VipSavesActivity to a VipSavesLoader that is created on first use. loadVipSaves passes
 * the loaded data to showSaves on success and passes null on error, so the activity receives one
 * call for both outcomes.
 */
package com.qihoo.mall.saves

import android.content.Context
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult

class VipSavesPresenter(contentView: VipSavesActivity) : BasePresenter<VipSavesActivity, VipSavesLoader>(contentView) {

    private var model: VipSavesLoader? = null

    /**
     * Builds the loader on the first call, using the activity as its Context, and returns the same
     * instance afterwards.
     */
    override fun getModel(): VipSavesLoader? {
        if (model == null) {
            model = VipSavesLoader(contentView as Context)
        }
        return model
    }

    fun loadVipSaves() {
        getModel()?.loadVipSaves(object : ResponseCallback<VipSaves> {
            // The error details are dropped and the screen is only told there is nothing to show.
            override fun onError(error: HttpError) {
                (contentView as VipSavesActivity).showSaves(null)
            }

            override fun onSuccess(result: SimpleResult<VipSaves>) {
                (contentView as VipSavesActivity).showSaves(result.data)
            }
        })
    }
}
