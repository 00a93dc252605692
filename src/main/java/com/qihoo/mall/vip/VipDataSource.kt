/*
 * Builds and sends one POST request per vip center call through SimpleRequest.Builder. Each
 * request parses its response into the class given to the builder and delivers it to the caller's
 * callback. User info uses a url from ApiUrls, while the other requests use urls from VipUrls.
 * Request values such as the coupon id, list type, page and page size are added with addHeader.
 * takeCoupon enables the loading option, requestProducts disables it, and the rest leave the
 * builder's default.
 */
package com.qihoo.mall.vip

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.mall.common.network.ApiUrls
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.data.user.UserInfo
import com.qihoo.mall.vip.coupons.VipCoupons
import com.qihoo.mall.vip.products.VipProducts
import com.qihoo.mall.vip.rights.VipRights

class VipDataSource(private val context: Context) : ContextInitializer {

    /**
     * 获取会员信息
     */
    fun requestUserInfo(callback: ResponseCallback<UserInfo>) {
        // The context given at construction is passed to every builder.
        SimpleRequest.Builder(context, UserInfo::class.java)
                .setUrl(ApiUrls.INSTANCE.myInfoUrl)
                .setCallback(callback)
                .buildPost()
    }

    /**
     * 领取优惠券
     */
    fun takeCoupon(couponId: String, callback: ResponseCallback<Any>) {
        // The response is parsed as Any because the presenter only acts on success or failure.
        SimpleRequest.Builder(context, Any::class.java)
                .setUrl(VipUrls.INSTANCE.getCouponTakeUrl())
                .setLoadingEnabled(true)
                .addHeader("coupon", couponId)
                .setCallback(callback)
                .buildPost()
    }

    /**
     * 获取会员特权
     */
    fun requestRights(callback: ResponseCallback<VipRights>) {
        SimpleRequest.Builder(context, VipRights::class.java)
                .setUrl(VipUrls.INSTANCE.getVipRightsUrl())
                .setDataKey("data")
                .setCallback(callback)
                .buildPost()
    }

    /**
     * 获取会员优惠券
     */
    fun requestCoupons(callback: ResponseCallback<VipCoupons>) {
        SimpleRequest.Builder(context, VipCoupons::class.java)
                .setUrl(VipUrls.INSTANCE.getCouponConfigUrl())
                .addHeader("type", "vipcouponlist")
                .setCallback(callback)
                .buildPost()
    }

    /**
     * 获取会员商品
     */
    fun requestProducts(page: String, callback: ResponseCallback<VipProducts>) {
        // The page size is fixed at 30, and the page string is sent exactly as the caller passed
        // it.
        SimpleRequest.Builder(context, VipProducts::class.java)
                .setUrl(VipUrls.INSTANCE.getVipGoodsUrl())
                .setLoadingEnabled(false)
                .addHeader("size", "30")
                .addHeader("page", page)
                .setCallback(callback)
                .buildPost()
    }
}
