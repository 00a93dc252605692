/*
 * Connects PaySuccessActivity to RecProductLoader. It lazily creates a single loader bound to the
 * activity and exposes it as the model. loadRecommend forwards the loaded result to showRecommend,
 * or null on error, so a failed request hides the recommendation header.
 */
package com.qihoo.mall.payresult.success

import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.payresult.entity.RecProductResult

class PaySuccessPresenter(contentView: PaySuccessActivity) :
    BasePresenter<PaySuccessActivity, RecProductLoader>(contentView) {

    private var loader: RecProductLoader? = null

    override fun getModel(): RecProductLoader? {
        return getLoader()
    }

    /**
     * The loader is created on first call and reused afterwards, so getModel and loadRecommend
     * work with the same instance.
     */
    fun getLoader(): RecProductLoader? {
        if (loader == null) {
            loader = RecProductLoader(contentView)
        }
        return loader
    }


    fun loadRecommend() {
        getLoader()?.loadRecommendedProducts(object : ResponseCallback<RecProductResult> {
            // Passing null makes showRecommend hide the header and add no products.
            override fun onError(error: HttpError) {
                contentView.showRecommend(null)
            }

            override fun onSuccess(response: SimpleResult<RecProductResult>) {
                contentView.showRecommend(response.data)
            }
        })
    }
}
