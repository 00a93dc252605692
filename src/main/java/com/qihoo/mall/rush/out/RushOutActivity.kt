/*
 * Shows a two-column grid of search results for one rush item's category, with pull-to-refresh and
 * load-more paging. onPageReady reads the RushItem from the intent, builds the grid and adapter,
 * then requests page 0. requestSearch updates the shared searchParam and passes it to the
 * presenter, whose callbacks come back into showResults. showResults stops the loading indicators
 * and then either replaces the list, appends to it, or rolls the page counter back when a later
 * page comes back empty. Tapping an item opens either a product page or a redirect URL, chosen by
 * flagForGroup.
 */
package com.qihoo.mall.rush.out

import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.data.rush.RushItem
import com.qihoo.mall.data.search.SearchParam
import com.qihoo.mall.data.search.SearchResult
import com.qihoo.mall.data.search.SearchResults
import com.qihoo.mall.rush.R
import com.qihoo.mall.rush.RushHallModel
import com.qihoo.mall.rush.adapter.RushItemAdapter
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshContent
import com.qihoo.mall.uikit.widget.smartrefresh.listener.StartListener

class RushOutActivity : CommonActivity(){

    /**
     * Stays null until refreshActionBar reads the intent; requestSearch then falls back to an
     * empty category.
     */
    private var rushItem: RushItem? = null

    private var presenter = RushOutPresenter(this)

    /**
     * Shared by every request; page acts as the paging cursor. It is raised before a request and
     * lowered again in showResults if that page is empty, so after an empty page 2 it returns to 1
     * and the next load-more asks for 2 again.
     */
    private val searchParam = SearchParam()

    private lateinit var adapter: RushItemAdapter

    private fun requestSearch(reset: Boolean) {
        // Marks the list as loading; showResults clears this flag on both success and failure.
        findViewById<LoadMoreRecyclerView>(R.id.recycleView).setIsLoadingMore(true)
        // A reset starts again at page 0, and otherwise the next page is used: page 1 becomes 2.
        searchParam.page = if (reset) 0 else searchParam.page + 1
        searchParam.cate = rushItem?.category ?: ""
        // Query and sort stay the same on every call; only page and category change.
        searchParam.q = "*"
        searchParam.sort = 3
        presenter.search(this, searchParam)
    }

    private fun refreshActionBar(){
        intent?.apply {
            // The intent must carry a RushItem under "item", or this non-null cast throws.
            rushItem = getSerializableExtra("item") as RushItem
        }
    }

    private fun initViews(){
        setActionBarTitle("限时购")
        setActionBarIconRes(R.drawable.action_bar_back)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnStartListener(object : StartListener {

            override fun onLayoutStart(refreshLayout: RefreshContent) {
                requestSearch(true)
            }
        })
        adapter = RushItemAdapter(this).apply {
            setRushItem(rushItem)
        }
        val manager = GridLayoutManager(this, 2)
        // 1 is vertical.
        manager.orientation = 1
        // The first and the last item span the whole row
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

            override fun getSpanSize(position: Int): Int {
                // With 6 items, positions 0 and 5 take both spans and positions 1 to 4 take one
                // each.
                return if (position <= 0 || position >= adapter.itemCount - 1) 2 else 1
            }
        }
        findViewById<LoadMoreRecyclerView>(R.id.recycleView).apply {
            layoutManager = manager
            isNestedScrollingEnabled = false
            adapter = this@RushOutActivity.adapter
        }

        adapter.setItemClickListener(object : RushItemAdapter.OnItemClickListener {

            override fun onItemClick(item: SearchResult, position: Int) {
                item?.apply {
                    // 0 opens the product route with the item's id; any other value hands jumpUrl
                    // to the redirect service.
                    if (flagForGroup == 0) {
                        ARouter.getInstance()
                            .build("/product/product")
                            .withString("id", id)
                            .navigation(this@RushOutActivity)
                    } else {
                        ARouter.getInstance().navigation(IRedirect::class.java).navigate(this@RushOutActivity, item.jumpUrl)
                    }
                }
            }
        })

        findViewById<LoadMoreRecyclerView>(R.id.recycleView).setOnLoadMoreListener(object : LoadMoreRecyclerView.OnLoadMoreListener {

            override fun onLoadMore() {
                // The next page is requested only while the adapter's loading flag is on, and
                // showResults sets that flag.
                if (adapter.isLoading()) {
                    requestSearch(false)
                }
            }
        })
    }

    fun showResults(searchResults: SearchResults?) {
        findViewById<LoadMoreRecyclerView>(R.id.recycleView)?.apply { setIsLoadingMore(false) }

        finishLoadingData()

        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply { finishRefresh() }
        var results = searchResults?.results
        searchParam.total = searchResults?.total ?: 0
        // An empty page 0 clears the list and hides the suggestion title. An empty later page
        // undoes the page increment and turns load-more off.
        if (results == null || results.isEmpty()) {
            if (searchParam.page == 0) {
                adapter.setSuggestTitleVisible(false)
                adapter.clearResults(true)
            } else if (searchParam.page > 0) {
                searchParam.page--
                adapter.setLoading(false)
            }
        } else if (searchParam.page == 0) {
            adapter.clearResults(false)
            adapter.setSuggestTitleVisible(true)
            adapter.appendResults(results, true)
            adapter.setLoading(searchParam.hasNextPage())
        } else {
            // Later pages are appended and load-more stays on.
            adapter.appendResults(results, true)
            adapter.setLoading(true)
        }
    }

    fun initEvent() {

    }

    override fun createPresenter(): BasePresenter<RushOutActivity, RushHallModel> {
        // Returns the same instance that requestSearch calls, so the base class and the activity
        // share one presenter.
        return presenter
    }

    override fun onPageReady() {
        super.onPageReady()
        // This must run before initViews because the adapter is given rushItem when it is built.
        refreshActionBar()
        initViews()
        requestSearch(true)
    }

    override fun getLayoutResId(): Int {
        return R.layout.rush_out_activity
    }

    override fun initialize() {
        // This also requests page 0; because a reset sets page to 0, repeating it does not move
        // paging forward.
        requestSearch(true)
    }
}
