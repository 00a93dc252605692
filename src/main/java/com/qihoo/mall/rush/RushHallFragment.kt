/*
 * Lists the products of one rush tab in a pull-to-refresh RecyclerView. The tab id and item id
 * come from the fragment arguments. RushHallPresenter posts them through RushHallModel and calls
 * back showRushItems on success or finishRefresh(1) on failure. Loading starts in attachView and
 * repeats on pull-to-refresh, on initialize, and whenever the tab becomes visible after its first
 * attach.
 */
package com.qihoo.mall.rush

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.util.DensityUtil2
import com.qihoo.mall.common.CommonFragment
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.data.rush.DailyRush
import com.qihoo.mall.data.rush.Rush
import com.qihoo.mall.rush.adapter.RushAdapter
import com.qihoo.mall.uikit.widget.recycler.DividerItemDecoration
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshLayout
import com.qihoo.mall.uikit.widget.smartrefresh.listener.OnRefreshListener

class RushHallFragment : CommonFragment() {

    /**
     * Set only after attachView has built the list, so a visibility change cannot start a load
     * whose result would reach itemAdapter before it is created.
     */
    private var initialized = false

    private var tabId = ""
    private var itemId = ""

    /**
     * Created during construction with this fragment as its view; the presenter builds its model
     * only on first request.
     */
    private var presenter = RushHallPresenter(this)

    private lateinit var itemAdapter: RushAdapter

    override fun getPresenter(): BasePresenter<RushHallFragment, RushHallModel> {
        return presenter
    }

    override fun getStatisticsPageName(): String? {
        return "rush_hall"
    }

    override fun getStatisticsMode(): Int {
        return 0
    }

    override fun attachView() {
        super.attachView()
        hideActionBar()
        initRecyclerView()
        loadRushItems()
        initialized = true
    }

    override fun onInit(savedInstanceState: Bundle?) {
        super.onInit(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // Missing keys fall back to empty strings, which the model then sends as empty
            // headers.
            itemId = bundle.getString("item_id", "")
            tabId = bundle.getString("tab_id", "")
        }
    }

    fun release() {
    }

    override fun getLayoutResId(): Int {
        return R.layout.rush_hall_fragment
    }

    private fun loadRushItems() {
        presenter.requestRushItems(tabId, itemId)
    }

    private fun initRecyclerView() {

        findViewArggressive<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadRushItems()
            }
        })

        val context = context
        val recyclerView = findViewArggressive<RecyclerView>(R.id.recycleView)
        val layoutManager = LinearLayoutManager(context)
        // These lookups are force-unwrapped and throw when the fragment has no view, so this setup
        // must run from attachView.
        recyclerView!!.layoutManager = layoutManager
        itemAdapter = RushAdapter(context!!)
        findViewArggressive<RecyclerView>(R.id.recycleView)!!.adapter = itemAdapter
        findViewArggressive<RecyclerView>(R.id.recycleView)!!.addItemDecoration(
            DividerItemDecoration(
                context!!,
                RecyclerView.VERTICAL,
                0,
                DensityUtil2.dpToPx(1)
            )
        )

        findViewArggressive<View>(R.id.emptyLayout)!!.visibility = View.GONE
        showEmptyMessage()
    }

    private fun showEmptyMessage() {
        val ivEmptyView = getEmptyView()?.findViewById<ImageView>(R.id.ivEmpty)
        val tvEmptyView = getEmptyView()?.findViewById<TextView>(R.id.tvEmpty)
        ivEmptyView?.visibility = View.GONE
        tvEmptyView?.text = "暂无数据"
    }

    /**
     * finishRefresh(0) runs first, so loading ends even when nothing is shown. If there is no
     * active rush, or the active rush has null content, the list stays as it was. Otherwise the
     * adapter is cleared and refilled, so each load replaces the items instead of appending.
     */
    fun showRushItems(data: DailyRush?) {
        finishRefresh(0)
        if (data != null && !data.rushes.isNullOrEmpty()) {
            findViewArggressive<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewArggressive<View>(R.id.emptyLayout)?.visibility = View.GONE

            val selectedRush = findActiveRush(data)
            if (selectedRush?.content != null) {
                val items = selectedRush.content!!.items
                if (items.isNullOrEmpty()) {
                    findViewArggressive<RecyclerView>(R.id.recycleView)?.visibility = View.GONE
                } else {
                    findViewArggressive<RecyclerView>(R.id.recycleView)?.visibility = View.VISIBLE
                    itemAdapter.setRush(selectedRush)
                    itemAdapter.clearItems(false)
                    itemAdapter.setStatus(selectedRush.status)
                    itemAdapter.addItems(items, true)
                }
            }
        } else {
            findViewArggressive<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewArggressive<View>(R.id.emptyLayout)?.visibility = View.VISIBLE
        }
    }

    // 0: data loaded, 1: request failed
    fun finishRefresh(code: Int) {
        when (code) {
            0 -> {
                finishLoadingData()
                findViewArggressive<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            }

            1 -> {
                findViewArggressive<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                showNetworkError()
            }
        }
    }


    /**
     * Returns null until the fragment's view exists, so callers use either ?. or !!.
     */
    private fun <T : View> findViewArggressive(id: Int): T? {
        return view?.findViewById(id)
    }

    override fun initialize() {
        super.initialize()
        loadRushItems()
    }

    /**
     * Reloads on every switch to this tab once attached; before attachView, the initialized guard
     * skips the load.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (initialized) {
                loadRushItems()
            }
        }
    }

    /**
     * Takes the first active rush; any later active rush is ignored.
     */
    private fun findActiveRush(data: DailyRush): Rush? {
        return data.rushes?.firstOrNull { it.active }
    }
}
