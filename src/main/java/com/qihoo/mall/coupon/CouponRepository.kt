/*
 * Sends the coupon list request as a POST to the coupon info URL. The status, the page number and
 * a fixed page size of ten all go as headers, and the parsed PagedCouponList is passed to the
 * given callback.
 */
package com.qihoo.mall.coupon

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.data.coupon.PagedCouponList

class CouponRepository : ContextInitializer {

    fun requestCoupons(
        context: Context?,
        page: String,
        type: String,
        callback: ResponseCallback<PagedCouponList>?
    ) {
        SimpleRequest.Builder<PagedCouponList>(context, PagedCouponList::class.java, null)
                .setUrl(CouponUrls.INSTANCE.couponInfoUrl)
                .addHeader("status", type)
                .addHeader("page", page)
                .addHeader("size", "10")
            .addHeader("version", "1.0")
                .setCallback(callback)
                .buildPost()
    }

}
