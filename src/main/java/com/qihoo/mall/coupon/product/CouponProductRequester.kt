/*
 * Builds the request for the coupon module's available-item URL. The coupon id travels as a
 * "coupon" header rather than in the URL, and the response is parsed as CouponProductResult and
 * delivered to the caller's callback.
 */
package com.qihoo.mall.coupon.product

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.coupon.CouponUrls
import com.qihoo.mall.coupon.entity.CouponProductResult

class CouponProductRequester(private val context: Context) : ContextInitializer {
    override fun init(context: Context?) {
        super.init(context)
    }

    fun requestProducts(coupon:String,callback: ResponseCallback<CouponProductResult>) {
        // Uses the Context given to the constructor, not the one passed to init.
        SimpleRequest.Builder<CouponProductResult>(context, CouponProductResult::class.java).apply {
            setUrl(CouponUrls.INSTANCE.availableItemUrl)
            addHeader("coupon", coupon);
            setCallback(callback)
        }.build()
    }
}
