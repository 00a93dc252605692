/*
 * Loads a page of order collection items through the TrolleyRepository singleton, passes the
 * result to OrderCollectionsActivity, and forwards add-to-cart requests for a product. Failures
 * reach the activity as a null result, so showCollections has to handle null.
 */
package com.qihoo.mall.trolley.collect

import android.content.Context
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.trolley.TrolleyRepository

class OrderCollectionsPresenter(contentView: OrderCollectionsActivity) : BasePresenter<OrderCollectionsActivity, TrolleyRepository>(contentView) {
    /**
     * The model and the trolley API are the same object.
     */
    override fun getModel(): TrolleyRepository? {
        return getTrolleyApi()
    }

    fun getTrolleyApi(): TrolleyRepository? {
        return TrolleyRepository
    }

    /**
     * The activity is updated only from this callback, through showCollections, with either the
     * response data or null.
     */
    fun loadCollections(context: Context?, page: String, size: String, promotionId: String) {
        getTrolleyApi()?.loadCollection(context, page, size, promotionId, object :
            ResponseCallback<CollectionResult> {
            override fun onError(error: HttpError) {
                (contentView as OrderCollectionsActivity).showCollections(null)
            }

            override fun onSuccess(response: SimpleResult<CollectionResult>) {
                (contentView as OrderCollectionsActivity).showCollections(response.data)
            }

        })
    }


    /**
     * No callback is passed here, so the activity gets no success or error signal for the add.
     */
    fun collectProduct(context: Context?, productId: String, promotionId: String) {
        getTrolleyApi()?.addToCart(context, productId, promotionId)
    }
}
