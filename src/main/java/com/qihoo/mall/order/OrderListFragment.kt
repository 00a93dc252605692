/*
 * Shows one tab of the user's orders as a pull-to-refresh, load-more list, filtered by the order
 * type read from the fragment arguments. Loading goes through OrderPresenter with pageNo as the
 * page and a fixed size of 10. Refresh and the update event reset pageNo to 0, load-more raises
 * it, and a failed or empty later page lowers it again. showOrders and onLoadResult take results
 * back, switching between the list and the empty layout and toggling the adapter's load-more flag.
 * Row buttons lead to the detail, history, return, pay and review screens or to the finish and
 * pick-up actions, and the fragment stays on the default EventBus from attachView until tearDown.
 */
package com.qihoo.mall.order

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastResId
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.dpToPx
import com.qihoo.mall.common.CommonFragment
import com.qihoo.mall.common.ui.dialog.CommonDialog
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.data.order.OrderItem
import com.qihoo.mall.order.adapter.OrderListAdapter
import com.qihoo.mall.order.entity.OrderList
import com.qihoo.mall.order.entity.PickUpQRCode
import com.qihoo.mall.order.pickup.PickUpQRDialog
import com.qihoo.mall.uikit.widget.recycler.DividerItemDecoration
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshContent
import com.qihoo.mall.uikit.widget.smartrefresh.listener.StartListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的订单列表页
 */
class OrderListFragment : CommonFragment(), View.OnClickListener {

    companion object {
        /**
         * 订单类型
         */
        private const val FRAGMENT_ARG_ORDER_TYPE = "order_type"
    }

    private lateinit var adapter: OrderListAdapter
    /**
     * Zero-based page index of the latest request. It moves before a request is made and is rolled
     * back in showOrders or onLoadResult when that page brings nothing.
     */
    private var pageNo = 0
    private val presenter = OrderPresenter(this)
    /**
     * -1 selects all orders and is also the value when the fragment has no arguments. Values 0 to
     * 5 pick a status tab, as mapped in updateEmptyView.
     */
    private var orderType: Int = -1

    override fun onInit(savedInstanceState: Bundle?) {
        super.onInit(savedInstanceState)
        arguments?.let {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without this key gives
            // type 0, not -1.
            orderType = it.getInt(FRAGMENT_ARG_ORDER_TYPE)
        }
    }

    override fun getLayoutResId() = R.layout.order_fragment_my

    fun getTitleResId() = 0

    override fun getPresenter(): BasePresenter<OrderListFragment, OrderApi> = presenter

    /**
     * Registering before loadOrders lets an update event posted while this page is shown reach
     * onEventUpdateOrderList. tearDown undoes the registration.
     */
    override fun attachView() {
        super.attachView()
        EventBus.getDefault().register(this)
        hideActionBar()
        loadOrders()
    }

    override fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    override fun initialize() {
        super.initialize()
        // Loads whatever page pageNo currently holds; it is not reset here.
        loadOrders()
    }

    override fun getStatisticsPageName(): String {
        // For example, orderType 2 gives my_order_2, and the default gives my_order_-1.
        return "my_order_$orderType"
    }

    private fun updateEmptyView() {
        val rootView = getRootView()
        val ivEmpty = rootView?.findViewById<ImageView>(R.id.ivEmpty)
        val tvEmpty: TextView? = rootView?.findViewById(R.id.tvEmpty)
        ivEmpty?.setImageResource(R.drawable.order_empty_guide)
        // A type outside -1 to 5 leaves the text view as the layout defines it.
        when (orderType) {
            -1 -> {
                tvEmpty?.setText(R.string.order_empty_all_guide)
            }
            0 -> {
                tvEmpty?.setText(R.string.order_empty_pay_guide)
            }
            1 -> {
                tvEmpty?.setText(R.string.order_empty_send_guide)
            }
            2 -> {
                tvEmpty?.setText(R.string.order_empty_close_guide)
            }
            3 -> {
                tvEmpty?.setText(R.string.order_empty_receive_guide)
            }
            4 -> {
                tvEmpty?.setText(R.string.order_empty_complete_guide)
            }
            5 -> {
                tvEmpty?.setText(R.string.order_empty_discuss_guide)
            }
        }
    }

    /**
     * 加载订单列表
     */
    private fun loadOrders() {
        // requireView throws when there is no view, so this may only run while the fragment's view
        // exists.
        val rootView = requireView()
        val recyclerView = rootView.findViewById<LoadMoreRecyclerView>(R.id.recycleView)
        // Marks the list busy until onLoadResult clears the flag.
        recyclerView.setIsLoadingMore(true)
        // The size 10 must match the threshold in showOrders that decides whether more pages may
        // exist.
        presenter.loadOrderList(pageNo.toString(), "10", orderType.toString())
    }

    /**
     * 确认完成操作
     */
    private fun cancelOrder(item: OrderItem) {
        // Reached only from the positive button of the finish dialog, and sends both id and token.
        presenter.confirmOrder(item.id, item.token)
    }

    /**
     * 请求收货
     */
    private fun requestPickUpCode(item: OrderItem) {
        // Uses orderId, not id.
        presenter.fetchPickUpQRCode(item.orderId)
    }

    /**
     * 初始化视图
     */
    override fun initViews() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setStartListener(object : StartListener {
            override fun onLayoutStart(refreshLayout: RefreshContent) {
                // Pull-to-refresh restarts from the first page, so showOrders replaces the rows
                // instead of appending them.
                pageNo = 0
                loadOrders()
            }
        })

        // init recyclerView
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<LoadMoreRecyclerView>(R.id.recycleView).apply {
            this.layoutManager = layoutManager
        }

        // init adapter
        adapter = OrderListAdapter(requireContext())
        requireView().findViewById<LoadMoreRecyclerView>(R.id.recycleView).apply {
            this.adapter = this@OrderListFragment.adapter
        }
        requireView().findViewById<LoadMoreRecyclerView>(R.id.recycleView).apply {
            addItemDecoration(
                    DividerItemDecoration(requireContext(), 1, 0, dpToPx(8)))
        }
        adapter.setClickListener(this) // 把按钮事件放到adp里

        // load more
        requireView().findViewById<LoadMoreRecyclerView>(R.id.recycleView)
                .setOnLoadMoreListener(object : LoadMoreRecyclerView.OnLoadMoreListener {
                    override fun onLoadMore() {
                        // showOrders sets this adapter flag, so after a first page shorter than 10
                        // rows, scrolling to the end loads nothing more.
                        if (adapter.isLoadingMore()) { // 可以load-more
                            pageNo++
                            loadOrders()
                        }
                    }
                })

        // The empty layout stays hidden until showOrders sees an empty first page.
        requireView().findViewById<View>(R.id.emptyLayout).visibility = View.GONE

        // Sets the empty texts once here, since orderType does not change after onInit.
        updateEmptyView()
    }

    /**
     * 展示订单列表
     */
    fun showOrders(list: OrderList?) {
        // A null list counts as a failure, so onLoadResult either shows the network error or rolls
        // back pageNo.
        if (list == null) {
            onLoadResult(1)
            return
        }

        onLoadResult(0)

        // 空
        if (pageNo == 0 && (list.data == null || list.data!!.isEmpty())) {
            // Empty
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
            requireView().findViewById<View>(R.id.emptyLayout).visibility = View.VISIBLE
        } else {
            // Data
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.emptyLayout).visibility = View.GONE
            val items = list.data
            // An empty later page falls through to the else branch below.
            if (items != null && !items.isEmpty()) {
                if (pageNo == 0) {
                    adapter.clearItems(false)
                    adapter.addItems(items, true)
                    // A full page of 10 may have more behind it. For example, 7 rows on page 0
                    // turn load-more off.
                    if (items.size >= 10) { // can load-more
                        adapter.setLoadingMore(true)
                    } else {
                        adapter.setLoadingMore(false)
                    }
                } else {
                    adapter.addItems(items, true)
                    // Later pages keep load-more on whatever their size; only an empty page turns
                    // it off.
                    adapter.setLoadingMore(true)
                }
            } else {
                if (pageNo > 0) {
                    // For example, a request for page 3 that returns nothing sets pageNo back to
                    // 2, so the next load-more asks for page 3 again.
                    pageNo--
                    adapter.setLoadingMore(false)
                }
            }
        }

    }

    fun showPickUpCode(code: PickUpQRCode?) {
        if (code != null) {
            PickUpQRDialog(requireContext(), code).show()
        } else {
            showToast("获取收货码失败，请稍候再试")
        }
    }

    fun showToast(tip: String) {
        toastShort(tip)
    }

    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.rlTopPart -> {
                // Each clickable view must carry its OrderItem as the tag. A missing tag ignores
                // the click, and a tag of another type throws on the cast.
                if (v.tag == null) return
                // goto detail
                val item = v.tag as OrderItem
                if (item.id.isNotEmpty()) {
                    // Detail navigation keys on item.id, while the return, pay, review and pick-up
                    // actions use item.orderId.
                    ARouter.getInstance().build("/order/myOrderDetail")
                            .withString("order_id", item.id)
                            .navigation()
                }
            }

            R.id.tvHistory -> {
                if (v.tag == null) return
                val item = v.tag as OrderItem
                // The history screen receives the result of convertSimpleOrderItem as a parcelable
                // rather than the item itself.
                ARouter.getInstance().build("/order/myOrderHistory")
                        .withParcelable("order_item", item.convertSimpleOrderItem())
                        .navigation(context)
            }

            R.id.tvFinish -> {
                // 确认完成
                if (v.tag == null) return
                val item = v.tag as OrderItem
                // Finishing an order goes through a confirmation dialog first.
                showFinishDialog(item)
            }

            R.id.tvPickup -> {
                // 请求收货
                if (v.tag == null) return
                val item = v.tag as OrderItem
                requestPickUpCode(item)
            }

            R.id.tvReturn -> {
                // 申请换货/退货
                if (v.tag == null) return
                val item = v.tag as OrderItem
                ARouter.getInstance().build("/exchange/apply")
                        .withString("order_id", item.orderId)
                        .navigation(context)
            }

            R.id.tvPay -> {
                // 支付
                if (v.tag == null) return
                val item = v.tag as OrderItem
                // The amount is passed as the item's totalMoney string, and order_from is fixed to
                // order_from_list.
                ARouter.getInstance().build("/pay/order")
                        .withString("order_id", item.orderId)
                        .withString("amount", item.totalMoney)
                        .withString("order_from", "order_from_list")
                        .navigation(context)
            }

            R.id.tvDiscuss -> {
                // 评价
                if (v.tag == null) return
                val item = v.tag as OrderItem
                ARouter.getInstance().build("/discussion/editor")
                        .withString("order_id", item.orderId)
                        .navigation(context)
            }
            else -> {
            }
        }
    }

    private fun showFinishDialog(item: OrderItem) {
        CommonDialog.CommonDialogBuilder(requireContext())
                .setTitle(R.string.order_detail_finish_dialog_title)
                .setMessage(R.string.order_detail_finish_dialog_message)
                .setPositiveButton(R.string.order_detail_finish_dialog_positive_btn, { di, i ->
                    cancelOrder(item)
                })
                .setNegativeButton(
                        R.string.order_detail_finish_dialog_negative_btn,
                        DialogInterface.OnClickListener { _, _ -> })
                .show()
    }

    /**
     * Runs on the main thread, so loadOrders may touch views. Because this takes any String from
     * the bus, every other string posted is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUpdateOrderList(event: String) {
        if ("event_update_order_list" == event) {
            pageNo = 0
            loadOrders()
        }
    }

    fun notifyOrderUpdated() {
        // This fragment is subscribed too, so the post also resets and reloads this list, along
        // with any other registered order lists.
        EventBus.getDefault().post("event_update_order_list")
        toastResId(R.string.order_detail_finish_success)
    }

    /**
     * Result 0 means success and 1 means failure; any other value only clears the busy flag. It
     * reads view rather than requireView, so it does nothing to the views once they are gone.
     */
    fun onLoadResult(result: Int) {
        val recyclerView = view?.findViewById<LoadMoreRecyclerView>(R.id.recycleView)
        recyclerView?.setIsLoadingMore(false)
        when (result) {
            0 -> {
                finishLoadingData()
                val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                refreshLayout?.finishRefresh()
            }
            1 -> {
                val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                refreshLayout?.finishRefresh()
                if (pageNo == 0) {
                    // Only a failed first page shows the network error. A failed later page just
                    // steps pageNo back so that load-more asks for that page again.
                    showNetworkError()
                } else if (pageNo > 0) {
                    pageNo--
                }
            }
        }
    }
}
