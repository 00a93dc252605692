/*
 * Links the coupon product screen to its network requester. requestProducts sends the coupon id
 * through a lazily created requester, turns the values of the result's items map into a list and
 * passes it to the activity's showProducts. An HTTP error instead calls updateLoadState(1).
 * getModel and getRequester share one cached requester.
 */
package com.qihoo.mall.coupon.product

import android.content.Context
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.coupon.entity.CouponProductResult
import com.qihoo.mall.data.product.SimpleProductI

class CouponProductPresenter (contentView: CouponProductListActivity) :
    BasePresenter<CouponProductListActivity, CouponProductRequester>(contentView)  {

    private var requester: CouponProductRequester? = null
    override fun getModel() = getRequester()

    fun requestProducts( coupon :String){
        getRequester()?.requestProducts(coupon,object : ResponseCallback<CouponProductResult> {
            override fun onSuccess(response: SimpleResult<CouponProductResult>) {
                val data =  response.data
                // When data is null or items is null or empty, nothing is called on the view.
                if(data  != null){
                    val items = data.items
                    if(items != null && items.size > 0){
                        val products = mutableListOf<SimpleProductI>()
                        // Only the map values are kept and the keys are dropped; the list order
                        // follows the map's iteration order.
                        items.entries.iterator().forEach {
                            products.add(it.value)
                        }
                        contentView.showProducts(products)
                    }
                }
            }

            override fun onError(error: HttpError) {
                contentView.updateLoadState(1)
            }
        })
    }

    /**
     * Creates the requester on first use and reuses it afterwards; the cast works because the view
     * is an Activity, which is a Context.
     */
    fun getRequester(): CouponProductRequester? {
        if (requester == null) {
            requester = CouponProductRequester(contentView as Context)
        }
        return requester
    }

}
