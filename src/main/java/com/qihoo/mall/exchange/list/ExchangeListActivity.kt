/*
 * Shows a paged list of return and exchange records, with pull-to-refresh and scroll-to-load-more.
 * The shared pageNo drives paging: refresh resets it to 1, load-more raises it, and showList or
 * onLoadFinished lower it again when a later page is empty or fails. Each load goes through the
 * presenter, which calls back showList on success or onLoadFinished(1) on error. An empty first
 * page swaps the list for the empty layout, and a failed first page shows the network error view.
 */
package com.qihoo.mall.exchange.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.exchange.R
import com.qihoo.mall.exchange.adapter.ExchangeListAdapter
import com.qihoo.mall.exchange.entity.ExchangeList
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshLayout
import com.qihoo.mall.uikit.widget.smartrefresh.listener.OnRefreshListener

class ExchangeListActivity : CommonActivity() {

    private lateinit var adapter: ExchangeListAdapter
    /**
     * Page number starting at 1, sent to the presenter as a string.
     */
    private var pageNo = 1
    private val presenter: ExchangeListPresenter = ExchangeListPresenter(this)


    private fun refreshActionBar() {
        setActionBarTitle("\u9000\u6362\u8d27\u8bb0\u5f55")
        setActionBarIconRes(R.drawable.action_bar_back)
        // Refreshing restarts at page 1, so showList will clear the adapter before adding the new
        // rows.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNo = 1
                loadData()
            }
        })

        val layoutManager = LinearLayoutManager(this)

        findViewById<LoadMoreRecyclerView>(R.id.recycleView).layoutManager = layoutManager
        adapter = ExchangeListAdapter(this)
        findViewById<LoadMoreRecyclerView>(R.id.recycleView).adapter = adapter

        findViewById<LoadMoreRecyclerView>(R.id.recycleView).setOnLoadMoreListener(object : LoadMoreRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                // The page only advances while the adapter's loading flag is on. showList turns it
                // off after a short first page or an empty later page, so further scrolling then
                // requests nothing.
                if (adapter.isLoading()) {
                    pageNo += 1
                    loadData()
                }
            }
        })

        // The empty layout stays hidden until a first page comes back with no rows.
        findViewById<View>(R.id.emptyLayout).visibility = View.GONE
        setEmptyView()
    }

    private fun setEmptyView() {
        // Each lookup uses ?., so nothing is set when getEmptyView() returns null.
        val ivEmpty = getEmptyView()?.findViewById<ImageView>(R.id.ivEmpty)
        val tvEmpty = getEmptyView()?.findViewById<TextView>(R.id.tvEmpty)
        val btnAction = getEmptyView()?.findViewById<TextView>(R.id.btnAction)

        btnAction?.visibility = View.GONE

        tvEmpty?.setText(R.string.exchange_list_empty_guide)
        ivEmpty?.setImageResource(R.drawable.order_empty_guide)
        btnAction?.visibility = View.GONE
    }

    fun initData() {

    }

    /**
     * refreshActionBar must run before loadData, because it sets the lateinit adapter and the
     * listeners that showList and the load-more path use.
     */
    override fun initView() {
        super.initView()
        refreshActionBar()
        loadData()
    }

    override fun getLayoutResId(): Int {
        return R.layout.exchange_list_activity
    }

    override fun createPresenter(): BasePresenter<ExchangeListActivity, ExchangeListApi> {
        return presenter
    }

    private fun loadData() {
        // Marks the recycler as busy loading; onLoadFinished clears the mark on both success and
        // failure.
        findViewById<LoadMoreRecyclerView>(R.id.recycleView).setIsLoadingMore(true)
        presenter.loadPage(pageNo.toString())
    }

    fun showList(list: ExchangeList?) {
        // A null list is handled the same way as a network failure.
        if (list == null) {
            onLoadFinished(1)
            return
        }
        onLoadFinished(0)
        if (pageNo == 1) {
            if (list.data.isEmpty()) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
                findViewById<View>(R.id.emptyLayout).visibility = View.VISIBLE
                return
            }
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
        findViewById<View>(R.id.emptyLayout).visibility = View.GONE

        val data = list.data
        if (data.isNotEmpty()) {
            // Example: a first page of 10 rows keeps load-more on, while 7 rows turns it off,
            // since a full page is exactly 10.
            if (pageNo == 1) {
                adapter.clearItems(false)
                adapter.appendItems(data, true)
                // a full page means more pages may follow
                if (data.size >= 10) {
                    adapter.setLoading(true)
                } else {
                    adapter.setLoading(false)
                }
            } else {
                // A non-empty later page keeps load-more on whatever its size, so only an empty
                // later page stops paging.
                adapter.appendItems(data, true)
                adapter.setLoading(true)
            }
        } else {
            // Example: if page 3 comes back empty, pageNo drops back to 2 and load-more switches
            // off.
            if (pageNo > 1) {
                pageNo--
                adapter.setLoading(false)
            }
        }
    }

    /**
     * 0 means success and 1 means failure; any other value only clears the load-more mark.
     */
    fun onLoadFinished(Status: Int) {
        findViewById<LoadMoreRecyclerView>(R.id.recycleView)?.setIsLoadingMore(false)
        when (Status) {
            0 -> {
                finishLoadingData()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            }
            1 -> {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                // Example: a failure on page 3 sets pageNo back to 2, so the next load-more asks
                // for page 3 again.
                if (pageNo == 1) {
                    showNetworkError()
                } else if (pageNo > 1) {
                    pageNo--
                }
            }
        }
    }

    override fun initialize() {
        super.initialize()

        loadData()
    }

}
