/*
 * Shows product search results in a two-column grid, with default, price and stock sort controls,
 * pull-to-refresh and load-more paging. initPage reads the router-injected fields once into the
 * shared searchParam. After that, each control changes searchParam and calls fetchResults, which
 * asks the presenter to search either by parameters or by the injected url. The presenter answers
 * through showResults or handleLoadState(1). These clear the loading flag, roll back the page
 * counter when a later page fails or comes back empty, and switch between the list and the empty
 * layout.
 */
package com.qihoo.mall.products

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.data.search.SearchParam
import com.qihoo.mall.data.search.SearchResult
import com.qihoo.mall.data.search.SearchResults
import com.qihoo.mall.products.adapter.ProductListAdapter
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshLayout
import com.qihoo.mall.uikit.widget.smartrefresh.listener.OnRefreshListener
import kotlinx.android.synthetic.main.products_activity.*

class ProductListActivity : CommonActivity(), View.OnClickListener {

    // ARouter.inject fills this in initPage. It becomes the action bar title, and when it is blank
    // a breadcrumb may supply the title instead.
    @Autowired(name = "key_title", required = true)
    @JvmField
    var titleText: String? = null
    // Category, brand and query (this and the next two fields) are copied into searchParam only
    // when url is null or blank.
    @Autowired(name = "key_cate")
    @JvmField
    var category: String? = null
    @Autowired(name = "key_brand")
    @JvmField
    var brand: String? = null
    @Autowired(name = "key_q")
    @JvmField
    var query: String? = null
    // A non-blank url makes fetchResults call presenter.searchByUrl instead of the parameter
    // search.
    @Autowired(name = "key_url")
    @JvmField
    var url: String? = null

    private lateinit var adapter: ProductListAdapter
    private var presenter: ProductListPresenter = ProductListPresenter(this)
    // Holds the query state shared by the filter toggles, fetchResults and the result handlers.
    // Its page is advanced before a load-more request and rolled back on failure or on an empty
    // later page.
    private val searchParam = SearchParam()

    override fun initialize() {
        fetchResults(true)
    }

    private fun initSearchParams() {
        // url?.isBlank() != false is true for a null url (null != false) and for a blank one, so
        // only then do the parameter fields apply.
        if (url?.isBlank() != false) {
            searchParam.cate = category ?: ""
            searchParam.brand = brand ?: ""
            // With no query the text falls back to "*", while category and brand fall back to
            // empty strings.
            searchParam.q = query ?: "*"
        }
    }

    // Sets page, stock and sort back to 0, returns the highlight to the default tab and reloads
    // from the first page.
    private fun resetFilters() {
        searchParam.page = 0
        searchParam.stock = 0
        searchParam.sort = 0
        tvByDefault.isSelected = true
        tvByPrice.isSelected = false
        tvByStock.isSelected = false
        ivByStock.isSelected = false
        ivByPrice.drawable.level = searchParam.sort
        fetchResults(true)
    }

    // From the default sort of 0 the value becomes 1, and after that it alternates 2, 1, 2,
    // because 2 + 1 reaches 3 and wraps to 1. The price icon's drawable level follows the same
    // value.
    private fun toggleSortByPrice() {
        searchParam.page = 0
        // Cycles the price sort between 1 and 2
        searchParam.sort = if (searchParam.sort + 1 >= 3) 1 else searchParam.sort + 1
        tvByDefault.isSelected = false
        tvByPrice.isSelected = true
        ivByPrice.drawable.level = searchParam.sort
        fetchResults(true)
    }

    private fun toggleStockFilter() {
        searchParam.page = 0
        // xor 1 flips stock between 0 and 1.
        searchParam.stock = searchParam.stock xor 1
        // The default tab is highlighted only when neither the stock filter nor a price sort is
        // active.
        tvByDefault.isSelected = searchParam.stock == 0 && searchParam.sort == 0
        tvByStock.isSelected = searchParam.stock == 1
        ivByStock.isSelected = searchParam.stock == 1
        fetchResults(true)
    }

    private fun updateTitleFromBreadcrumbs(results: SearchResults) {
        // Takes the first selected breadcrumb whose pid contains "brand", then the text of its
        // first sub-entry. This may be null, and it is applied only when titleText is blank.
        val breadCrumb = results.breadcrumbs?.selected?.firstOrNull { it.pid?.contains("brand") == true }
        val title = breadCrumb?.subs?.getOrNull(0)?.text
        if (titleText.isNullOrBlank()) {
            setActionBarTitle(title)
        }
    }

    private fun fetchResults(isFirstPage: Boolean) {
        // Marks the list as loading, and handleLoadState clears the flag when the presenter
        // reports back.
        recycleView.setIsLoadingMore(true)
        if (isFirstPage) {
            searchParam.page = 0
        } else {
            // Load-more advances the page before the request, and the result handlers decrement it
            // again if that page fails or is empty.
            searchParam.page++
        }
        if (url?.isBlank() != false) {
            presenter.search(this, searchParam)
        } else {
            // url cannot be null here, because the branch above takes the null case.
            presenter.searchByUrl(url!!, searchParam)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.products_activity
    }

    override fun initPage() {
        super.initPage()
        // Injection must run before refreshActionBar and initSearchParams, since both read the
        // router fields.
        ARouter.getInstance().inject(this)
        refreshActionBar()
        bindClickListeners()
        initSearchParams()
        fetchResults(true)
    }

    private fun refreshActionBar() {
        setActionBarTitle(titleText)
        setActionBarIconRes(R.drawable.action_bar_back)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                fetchResults(true)
            }
        })
        adapter = ProductListAdapter(this)
        val layoutManager = GridLayoutManager(this, 2)
        layoutManager.setOrientation(1)
        // The last item spans the full width
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Evaluated against the current itemCount, so after items are appended the final
                // cell still spans both of the 2 columns.
                return if (position == adapter.itemCount - 1) 2 else 1
            }
        }
        recycleView.setLayoutManager(layoutManager)
        recycleView.isNestedScrollingEnabled = false
        recycleView.adapter = adapter
        adapter.setOnItemClickListener(object : ProductListAdapter.OnItemClickListener {
            override fun onItemClick(result: SearchResult?, position: Int) {
                result?.let {
                    // A flagForGroup of 0 opens the product page by id, and any other value hands
                    // jumpUrl to the IRedirect service. A null result is ignored.
                    if (it.flagForGroup == 0) {
                        ARouter.getInstance().build("/product/product")
                            .withString("id", it.id)
                            .navigation(this@ProductListActivity)
                    } else {
                        ARouter.getInstance().navigation(IRedirect::class.java)
                            .navigate(this@ProductListActivity, it.jumpUrl)
                    }
                }
            }
        })
        recycleView.setOnLoadMoreListener(object: LoadMoreRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                // No request is made once the adapter reports there is nothing more to load.
                if (adapter.hasMore) {
                    fetchResults(false)
                }
            }
        })
        emptyLayout.setVisibility(View.GONE)
        initEmptyView()
    }

    private fun initEmptyView() {
        // getEmptyView() is nullable; when it returns null, each safe call below is skipped.
        val ivEmpty = getEmptyView()?.findViewById<ImageView>(R.id.ivEmpty)
        val tvEmpty = getEmptyView()?.findViewById<TextView>(R.id.tvEmpty)
        val btnBack = getEmptyView()?.findViewById<TextView>(R.id.btnAction)
        btnBack?.setVisibility(View.GONE)
        ivEmpty?.setVisibility(View.GONE)
        tvEmpty?.setText(R.string.products_empty_guide)
    }

    private fun bindClickListeners() {
        ClickUtil.setSingleClickListener(tvByDefault, this)
        ClickUtil.setSingleClickListener(llByPrice, this)
        ClickUtil.setSingleClickListener(llByStock, this)
    }

    // State 0 means data arrived and 1 means failure, while any other value only clears the
    // loading flag.
    fun handleLoadState(state: Int) {
        recycleView?.setIsLoadingMore(false)
        when (state) {
            0 -> {
                finishLoadingData()
                refreshLayout?.finishRefresh()
            }
            1 -> {
                refreshLayout?.finishRefresh()
                // A failed first page shows the network error. A failed later page undoes the
                // increment from fetchResults, e.g. page 3 fails, page goes back to 2, and the
                // next load-more asks for 3 again.
                if (searchParam.page == 0) {
                    showNetworkError()
                } else if (searchParam.page > 0) {
                    searchParam.page--
                }
            }
        }
    }

    fun showResults(results: SearchResults?) {
        // A null body is handled the same way as a request failure.
        if (results == null) {
            handleLoadState(1)
            return
        }
        handleLoadState(0)
        val newItems = results.results
        searchParam.total = results.total
        if (TextUtils.isEmpty(title)) {
            updateTitleFromBreadcrumbs(results)
        }
        // An empty first page hides the list and shows the empty layout instead.
        if (searchParam.page == 0 && newItems.isNullOrEmpty()) {
            refreshLayout.setVisibility(View.GONE)
            emptyLayout.setVisibility(View.VISIBLE)
            return
        }
        refreshLayout.setVisibility(View.VISIBLE)
        emptyLayout.setVisibility(View.GONE)

        if (!newItems.isNullOrEmpty()) {
            // The first page replaces the whole list, and hasMore is taken from searchParam after
            // total is stored above.
            if (searchParam.page == 0) {
                adapter.clearItems(false)
                adapter.appendItems(newItems, true)
                adapter.hasMore = searchParam.hasNextPage()
            } else {
                adapter.appendItems(newItems, true)
                adapter.hasMore = true
            }
        } else {
            // An empty later page undoes the page increment and stops further load-more requests.
            if (searchParam.page > 0) {
                searchParam.page--
                adapter.hasMore = false
            }
        }
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        when (viewId) {
            R.id.tvByDefault -> resetFilters()
            R.id.llByPrice -> toggleSortByPrice()
            R.id.llByStock -> toggleStockFilter()
        }
    }

    fun initData() {}

    // Returns the instance created at construction, the same one that fetchResults calls.
    override fun createPresenter(): BasePresenter<ProductListActivity, ProductSearchModel> {
        return presenter
    }
}
