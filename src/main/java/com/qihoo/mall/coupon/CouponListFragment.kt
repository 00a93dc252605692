/*
 * Shows one tab of the user's coupons as a paged list with pull-to-refresh and load-more. onInit
 * reads the tab from the arguments and picks the status string to request. Each load goes from
 * loadPage to CouponPresenter.loadCoupons and comes back through onCouponsLoaded, or through
 * onLoadComplete(1) on failure. pageNumber is shared state: load-more raises it before requesting,
 * and it is lowered again when that page fails or comes back empty, so the next scroll asks for
 * the same page.
 */
package com.qihoo.mall.coupon

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.util.DensityUtil2
import com.qihoo.mall.common.CommonFragment
import com.qihoo.mall.coupon.ui.CouponAdapter
import com.qihoo.mall.data.coupon.PagedCouponList
import com.qihoo.mall.uikit.widget.recycler.DividerItemDecoration
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshLayout
import com.qihoo.mall.uikit.widget.smartrefresh.listener.OnRefreshListener
import kotlinx.android.synthetic.main.coupon_fragment_my.*

class CouponListFragment : CommonFragment() {

    // 优惠券类型
    private lateinit var couponType: String
    // Tab index from the arguments: 0 unused, 1 not started, 2 used, 3 expired. It picks both the
    // requested status and the empty-state text.
    private var couponTab: Int = 0

    private lateinit var adapter: CouponAdapter

    private val presenter = CouponPresenter(this)

    // 分页页码
    private var pageNumber = 1

    // Sets the list's loading flag before each request; onLoadComplete clears it on success and on
    // failure.
    private fun loadPage() {
        recycleView.setIsLoadingMore(true)
        presenter.loadCoupons(pageNumber.toString(), couponType)
    }

    companion object {}

    override fun initViews() {

        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNumber = 1
                loadPage()
            }
        })

        recycleView.layoutManager = LinearLayoutManager(context)

        adapter = CouponAdapter(context!!, couponTab)
        recycleView.adapter = adapter

        recycleView.addItemDecoration(DividerItemDecoration(context!!, 1, 0, DensityUtil2.dpToPx(10)))

        recycleView.setOnLoadMoreListener(object : LoadMoreRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                // Advances only while the adapter still expects more. Once setLoadingMore(false)
                // is called, further scrolls send no request.
                if (adapter.isLoadingMore()) {
                    pageNumber++
                    loadPage()
                }
            }
        })

        emptyLayout.visibility = View.GONE
        updateEmptyView()
    }

    private fun updateEmptyView() {
        val ivEmpty = getRootView()?.findViewById<ImageView>(R.id.ivEmpty)
        val tvEmpty = getRootView()?.findViewById<TextView>(R.id.tvEmpty)

            ivEmpty?.setImageResource(R.drawable.coupon_empty)

            val textRes: Int = when (couponTab) {
                0 -> R.string.coupon_can_use
                1 -> R.string.coupon_not_start
                2 -> R.string.coupon_already_use
                3 -> R.string.coupon_already_overdue
                else -> return
            }

            tvEmpty?.setText(textRes)

    }

    fun onCouponsLoaded(list: PagedCouponList?) {
        if (list == null) {
            onLoadComplete(1)
            return
        }

        onLoadComplete(0)

        // An empty first page replaces the list with the empty layout. An empty later page keeps
        // the items already shown.
        if (pageNumber == 1 && list.coupons.isNullOrEmpty()) {
            refreshLayout.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
            return
        }

        refreshLayout.visibility = View.VISIBLE
        emptyLayout.visibility = View.GONE
        val coupons = list.coupons
        if (coupons.isNullOrEmpty()) {
            // An empty later page marks the end: lowering pageNumber keeps it on the last page
            // that had items.
            if (pageNumber > 1) {
                pageNumber --
                adapter.setLoadingMore(false)
            }
        } else {
            if (pageNumber == 1) {
                adapter.clearItems(false)
                adapter.addItems(coupons, true)
                // Ten matches the page size the repository asks for. A first page of 7 coupons
                // turns load-more off, while 10 keeps it on.
                adapter.setLoadingMore(coupons.size >= 10)
            } else {
                adapter.addItems(coupons, true)
                adapter.setLoadingMore(true)
            }
        }
    }

    override fun onInit(savedInstanceState: Bundle?) {
        super.onInit(savedInstanceState)

        val arguments = arguments
        if (arguments != null) {
            couponTab = arguments.getInt("coupon_tab")
            couponType =
                when (couponTab) {
                    0 -> "UNUSED"
                    1 -> "nostart"
                    2 -> "USED"
                    3 -> "EXPIRED"
                    else -> return
                }
        } else {
            couponType = "noused"
        }

    }

    fun onDataReady() {

    }

    // State 0 means a response arrived and 1 means the request failed; both stop the refresh
    // indicator.
    fun onLoadComplete(state: Int) {
        recycleView?.setIsLoadingMore(false)

        when (state) {
            0 -> {
                finishLoadingData()
                refreshLayout?.finishRefresh()
            }

            1 -> {
                refreshLayout?.finishRefresh()
                // A failed first page shows the network error. A failed later page lowers
                // pageNumber, so failing page 3 leaves it at 2 and the next load-more asks for 3
                // again.
                if (pageNumber == 1) {
                    showNetworkError()
                } else if (pageNumber > 1) {
                    pageNumber --
                }
            }
        }
    }

    override fun getPresenter(): BasePresenter<CouponListFragment, CouponRepository> {
        return presenter
    }

    override fun attachView() {
        super.attachView()
        hideActionBar()
        loadPage()
    }

    override fun getStatisticsPageName(): String {
        return "my_coupon_$couponType"
    }

    override fun getStatisticsMode(): Int {
        return 0
    }

    override fun getLayoutResId(): Int {
        return R.layout.coupon_fragment_my
    }

    override fun initialize() {
        super.initialize()
        loadPage()
    }



}
