/*
 * Sends order requests for an OrderListFragment through a lazily created OrderApi and passes each
 * result back to the fragment: a pick-up QR code, a refresh after an order action, or an order
 * page. Failures show the server's extra message or a default toast, except order list failures,
 * which report onLoadResult(1).
 */
package com.qihoo.mall.order

import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.order.entity.OrderList
import com.qihoo.mall.order.entity.PickUpQRCode

class OrderPresenter(contentView: OrderListFragment) :
    BasePresenter<OrderListFragment, OrderApi>(contentView) {

    private var api: OrderApi? = null

    override fun getModel(): OrderApi {
        // getApi never returns null, because it builds the api when none is cached.
        return getApi()!!
    }

    fun fetchPickUpQRCode(orderId: String) {
        getApi()?.loadPickUpCode(orderId, object : ResponseCallback<PickUpQRCode> {
            override fun onError(error: HttpError) {
                (contentView as OrderListFragment).showToast(error.extra ?: "请求失败，请稍后再试")
            }

            override fun onSuccess(response: SimpleResult<PickUpQRCode>) {
                (contentView as OrderListFragment).showPickUpCode(response.data)
            }
        })
    }


    fun confirmOrder(id: String, token: String) {
        // Calls the api's cancelOrder with the id and token; on success the fragment refreshes
        // through notifyOrderUpdated.
        getApi()?.cancelOrder(id, token, object : ResponseCallback<Any> {
            override fun onError(error: HttpError) {
                (contentView as OrderListFragment).showToast(error.extra ?: "请求失败，请稍后再试")
            }

            override fun onSuccess(response: SimpleResult<Any>) {
                (contentView as OrderListFragment).notifyOrderUpdated()
            }

        })
    }

    fun loadOrderList(page: String, size: String, status: String) {
        getApi()?.loadOrderList(page, size, status, object : ResponseCallback<OrderList> {
            override fun onError(error: HttpError) {
                (contentView as OrderListFragment).onLoadResult(1)
            }

            override fun onSuccess(response: SimpleResult<OrderList>) {
                (contentView as OrderListFragment).showOrders(response.data)
            }

        })
    }

    fun getApi(): OrderApi? {
        // Builds OrderApi from the fragment's context on first use and caches it for later calls.
        return api ?: OrderApi((contentView as OrderListFragment).context).also {
            api = it
        }
    }
}
