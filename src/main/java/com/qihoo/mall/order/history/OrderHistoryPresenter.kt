/*
 * Fetches one order's history through OrderApi and passes the result back to the activity. The API
 * object is built on first use and reused. Both success and error end in showOrders, with null on
 * error.
 */
package com.qihoo.mall.order.history

import android.content.Context
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.order.OrderApi
import com.qihoo.mall.order.entity.OrderHistoryList

class OrderHistoryPresenter : BasePresenter<MyOrderHistoryActivity, OrderApi> {
    /**
     * Null until getOrderApi first runs; after that the same instance serves every request.
     */
    private var api: OrderApi? = null

    constructor(contentView: MyOrderHistoryActivity) : super(contentView)

    override fun getModel(): OrderApi? {
        return getOrderApi()
    }

    fun getOrderApi(): OrderApi? {
        if (api == null) {
            // The activity is a Context, so the cast holds for this presenter's view type.
            api = OrderApi(contentView as Context)
        }
        return api
    }

    /**
     * Does nothing if getOrderApi returns null, and then showOrders is never called.
     */
    fun loadOrderHistory(id: String) {
        getOrderApi()?.loadOrderHistory(id, object : ResponseCallback<OrderHistoryList> {
            override fun onError(error: HttpError) {
                contentView.showOrders(null)
            }

            override fun onSuccess(response: SimpleResult<OrderHistoryList>) {
                contentView.showOrders(response.data)
            }

        })
    }
}
