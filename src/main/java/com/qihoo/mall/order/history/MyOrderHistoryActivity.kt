/*
 * Shows the tracking history of the order passed in the intent. On page ready it reads that order,
 * builds the list and adapter, then asks the presenter for history, and pull-to-refresh asks
 * again. The presenter answers through showOrders with the result, or null on error, which stops
 * the loading and refresh indicators and fills the list.
 */
package com.qihoo.mall.order.history

import androidx.recyclerview.widget.LinearLayoutManager
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastResId
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.data.order.SimpleOrderItem
import com.qihoo.mall.order.OrderApi
import com.qihoo.mall.order.R
import com.qihoo.mall.order.adapter.OrderHistoryAdapter
import com.qihoo.mall.order.entity.OrderHistoryList
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshContent
import com.qihoo.mall.uikit.widget.smartrefresh.listener.StartListener

class MyOrderHistoryActivity : CommonActivity() {
    private var orderAdapter: OrderHistoryAdapter? = null
    private var orderItem: SimpleOrderItem? = null
    private val presenter: OrderHistoryPresenter = OrderHistoryPresenter(this)

    /**
     * Called for both success and failure, so the loading and refresh indicators stop even when
     * orders is null.
     */
    fun showOrders(orders: OrderHistoryList?) {
        finishLoadingData()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        if (orders != null) {
            // A null or empty result leaves the items already shown in place rather than clearing
            // the list.
            if (!orders.data.isEmpty()) {
                orderAdapter!!.clearItems(false)
                orderAdapter!!.addItems(orders.data, true)
            }
        }
    }

    // Reads the order handed over in the intent extras
    private fun refreshActionBar() {
        if (intent != null) {
            if (intent.hasExtra("order_item")) {
                orderItem = intent.getParcelableExtra<SimpleOrderItem?>("order_item")
            }
            // A missing or unreadable extra only shows a toast; the page stays open and later
            // requests use an empty id.
            if (orderItem == null) {
                toastResId(R.string.server_busy)
            }
        } else {
            toastResId(R.string.server_busy)
            finish()
        }
    }

    private fun initViews() {
        setActionBarTitle("订单跟踪")
        setActionBarIconRes(R.drawable.action_bar_back)
        val layout = LinearLayoutManager(this)
        findViewById<LoadMoreRecyclerView>(R.id.recycleView)?.layoutManager = layout
        orderAdapter = OrderHistoryAdapter(this)
        // Relies on refreshActionBar having run first; otherwise the adapter receives a null
        // order.
        orderAdapter?.setOrderItem(orderItem)
        findViewById<LoadMoreRecyclerView>(R.id.recycleView)?.adapter = orderAdapter
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnStartListener(object : StartListener {
            override fun onLayoutStart(refreshLayout: RefreshContent) {
                requestOrderHistory()
            }

        })
    }

    private fun requestOrderHistory() {
        // With no order, an empty string is sent as the id instead of skipping the request.
        presenter.loadOrderHistory(orderItem?.id ?: "")
    }

    override fun createPresenter(): BasePresenter<MyOrderHistoryActivity, OrderApi> {
        return presenter
    }

    /**
     * refreshActionBar must come before initViews because the adapter is given orderItem while the
     * views are built.
     */
    override fun onPageReady() {
        super.onPageReady()
        refreshActionBar()
        initViews()
        requestOrderHistory()
    }

    override fun getLayoutResId(): Int {
        return R.layout.order_activity_history
    }

    /**
     * Requests with whatever orderItem holds at this point, so the id is empty while no order has
     * been read.
     */
    override fun initialize() {
        super.initialize()
        requestOrderHistory()
    }
}
