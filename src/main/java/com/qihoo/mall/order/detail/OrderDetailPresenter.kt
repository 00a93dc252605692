/*
 * Connects the order detail screen to OrderApi. Each public method starts one request on the
 * shared service and sends the callback's result back to the screen through contentView. On
 * success the screen gets response data or a signal. On failure the screen either shows a tip, has
 * its loading state set, or gets no call.
 */
package com.qihoo.mall.order.detail

import android.content.Context
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.order.OrderApi
import com.qihoo.mall.order.entity.OrderDetail
import com.qihoo.mall.order.entity.OrderHistoryList

class OrderDetailPresenter(contentView: OrderDetailActivity) : BasePresenter<OrderDetailActivity, OrderApi>(contentView) {

    /**
     * Built on first use without locking, then shared by getModel and all four request methods.
     */
    val service by lazy(LazyThreadSafetyMode.NONE) {
        OrderApi(contentView as Context)
    }

    override fun getModel(): OrderApi? = service

    /**
     * handleError goes straight to OrderApi. On success the screen receives response.data
     * unchanged.
     */
    fun loadDetail(id: String, handleError: Boolean = false) {
        service.loadOrderDetail(id, handleError, object : ResponseCallback<OrderDetail> {
            override fun onSuccess(response: SimpleResult<OrderDetail>) {
                (contentView as OrderDetailActivity).onOrderDetailLoaded(response.data)
            }

            override fun onError(error: HttpError) {
                (contentView as OrderDetailActivity).setLoadingState(1)
            }
        })
    }

    /**
     * Sends id and token through cancelOrder, and success refreshes the action bar.
     */
    fun confirmWithToken(id: String, token: String) {
        service.cancelOrder(id, token, object : ResponseCallback<Any> {
            override fun onSuccess(response: SimpleResult<Any>) {
                (contentView as OrderDetailActivity).refreshActionBar()
            }

            // Shows error.extra, or a fixed fallback text when extra is null.
            override fun onError(error: HttpError) {
                (contentView as OrderDetailActivity).showTip(error.extra ?: "请求失败，请稍后再试")
            }
        })
    }

    /**
     * Sends id and quantity through queryOrderStatus, and success reports a cancelled order to the
     * screen.
     */
    fun updateQuantity(id: String, quantity: Int) {
        service.queryOrderStatus(id, quantity, object : ResponseCallback<Any> {
            override fun onSuccess(response: SimpleResult<Any>) {
                (contentView as OrderDetailActivity).onOrderCancelled()
            }

            override fun onError(error: HttpError) {
                (contentView as OrderDetailActivity).showTip(error.extra ?: "请求失败，请稍后再试")
            }
        })
    }

    fun loadHistory(id: String) {
        service.loadOrderHistory(id, object : ResponseCallback<OrderHistoryList> {
            override fun onSuccess(response: SimpleResult<OrderHistoryList>) {
                (contentView as OrderDetailActivity).onOrderHistoryLoaded(response.data)
            }

            // A failed history request makes no call on the screen.
            override fun onError(error: HttpError) {
            }
        })
    }
}
