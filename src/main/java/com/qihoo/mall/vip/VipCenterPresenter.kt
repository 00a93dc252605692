/*
 * Connects each section of the vip center screen to one network request. Each load method gets the
 * lazily created VipDataSource, starts a request on it and passes an anonymous callback. On
 * success the callback hands the parsed data to a bind method on the activity; on failure it shows
 * a toast. An error shows the server's message only when its errorCode is positive and the message
 * is not blank; otherwise it shows the fixed network-failure text. loadUserInfo and loadProducts
 * also pass a result code to the activity, and a successful takeCoupon makes the activity reload
 * its coupons.
 */
package com.qihoo.mall.vip

import android.content.Context
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.user.UserInfo
import com.qihoo.mall.vip.coupons.VipCoupons
import com.qihoo.mall.vip.products.VipProducts
import com.qihoo.mall.vip.rights.VipRights

class VipCenterPresenter(contentView: VipCenterActivity) : BasePresenter<VipCenterActivity, VipDataSource>(contentView) {

    /**
     * Stays null until getDataSource first runs, then is reused for every request.
     */
    private var dataSource: VipDataSource? = null

    /**
     * Builds the data source from the content view, cast to Context, on first call. getModel
     * returns this same instance, so the base class and the load methods share it.
     */
    fun getDataSource(): VipDataSource? {
        if (dataSource == null) {
            dataSource = VipDataSource(contentView as Context)
        }
        return dataSource
    }

    override fun getModel(): VipDataSource? {
        return getDataSource()
    }

    /**
     * 获取会员信息
     */
    fun loadUserInfo() {
        getDataSource()?.requestUserInfo(object : ResponseCallback<UserInfo> {
            override fun onError(error: HttpError) {
                var errorMsg = "网络连接异常"
                // A positive code with a non-blank message, such as code 500 with text "x", shows
                // "x". Code 0 or below, or a blank message, keeps the default text.
                if (error.errorCode > 0 && !error.message.isNullOrBlank()) {
                    errorMsg = error.message!!
                }
                (contentView as VipCenterActivity).showToast(errorMsg)
                (contentView as VipCenterActivity).handleResultCode(1)
            }

            // User info passes 0 on success and 1 on failure, so the activity can tell the two
            // outcomes apart.
            override fun onSuccess(response: SimpleResult<UserInfo>) {
                (contentView as VipCenterActivity).bindUserInfo(response.data)
                (contentView as VipCenterActivity).handleResultCode(0)
            }
        })
    }

    /**
     * 获取会员特权
     */
    fun loadRights() {
        getDataSource()?.requestRights(object : ResponseCallback<VipRights> {
            override fun onError(error: HttpError) {
                var errorMsg = "网络连接异常"
                if (error.errorCode > 0 && !error.message.isNullOrBlank()) {
                    errorMsg = error.message!!
                }
                (contentView as VipCenterActivity).showToast(errorMsg)
            }

            override fun onSuccess(response: SimpleResult<VipRights>) {
                (contentView as VipCenterActivity).bindRights(response.data)
            }
        })
    }

    /**
     * 获取会员优惠券
     */
    fun loadCoupons() {
        getDataSource()?.requestCoupons(object : ResponseCallback<VipCoupons> {
            override fun onError(error: HttpError) {
                var errorMsg = "网络连接异常"
                if (error.errorCode > 0 && !error.message.isNullOrBlank()) {
                    errorMsg = error.message!!
                }
                (contentView as VipCenterActivity).showToast(errorMsg)
            }

            override fun onSuccess(response: SimpleResult<VipCoupons>) {
                (contentView as VipCenterActivity).bindCoupons(response.data)
            }
        })
    }

    /**
     * 领取优惠券
     */
    fun takeCoupon(couponId: String) {
        getDataSource()?.takeCoupon(couponId, object : ResponseCallback<Any> {
            override fun onError(error: HttpError) {
                var errorMsg = "网络连接异常"
                if (error.errorCode > 0 && !error.message.isNullOrBlank()) {
                    errorMsg = error.message!!
                }
                (contentView as VipCenterActivity).showToast(errorMsg)
            }

            // Success carries no data, so the coupons are loaded again to show the one taken.
            override fun onSuccess(response: SimpleResult<Any>) {
                (contentView as VipCenterActivity).refreshCoupons()
            }
        })
    }

    /**
     * 获取会员商品
     */
    fun loadProducts(page: String) {
        // Both outcomes pass code 10, so the activity gets the same code whether or not the page
        // loads. The page string is passed on unchanged.
        getDataSource()?.requestProducts(page, object : ResponseCallback<VipProducts> {
            override fun onError(error: HttpError) {
                var errorMsg = "网络连接异常"
                if (error.errorCode > 0 && !error.message.isNullOrBlank()) {
                    errorMsg = error.message!!
                }
                (contentView as VipCenterActivity).showToast(errorMsg)
                (contentView as VipCenterActivity).handleResultCode(10)
            }

            override fun onSuccess(response: SimpleResult<VipProducts>) {
                (contentView as VipCenterActivity).bindProducts(response.data)
                (contentView as VipCenterActivity).handleResultCode(10)
            }
        })
    }
}
