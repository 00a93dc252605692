package com.qihoo.mall.search

import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Checkable
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.KeyboardUtil2
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.storage.AppStorage
import com.qihoo.mall.data.product.SimpleProductE
import com.qihoo.mall.data.search.SearchParam
import com.qihoo.mall.data.search.SearchResult
import com.qihoo.mall.data.search.SearchResults
import com.qihoo.mall.search.adapter.SearchHotWordsAdapter
import com.qihoo.mall.search.adapter.SearchProductAdapter
import com.qihoo.mall.search.adapter.SearchRecordAdapter
import com.qihoo.mall.search.adapter.SearchResultAdapter
import com.qihoo.mall.search.entity.SearchHotWords
import com.qihoo.mall.search.entity.SearchHotWordsResult
import com.qihoo.mall.search.entity.SearchProductRecResult
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView

import kotlinx.android.synthetic.main.search_activity.*

class SearchActivity : CommonActivity(),TextWatcher,View.OnClickListener{
    companion object

    private var placeHolder: String? = null
    private var placeHolderUrl: String? = null
    private var keyWord: String? = null
    private var forceSearch = false
    private lateinit var searchRecordAdapter: SearchRecordAdapter
    private lateinit var searchLinkWordsAdapter: SearchHotWordsAdapter
    private lateinit var searchResultAdapter: SearchResultAdapter
    private lateinit var searchNoResultAdapter: SearchProductAdapter
    private var searchRecords: MutableList<String>? = null
    private var hotWordsMode = true
    private var presenter = SearchPresenter(this)

    private val searchParam = SearchParam()

    override fun getLayoutResId() = R.layout.search_activity

    override fun onPageReady() {
        super.onPageReady()
        finishLoadingData()
        // Must run before initViews, which reads placeHolder, keyWord and searchRecords filled in
        // here.
        refreshActionBar()
        this.initViews()
        bindClickListeners()
        initSearchState()
    }

    private fun initSearchState() {
        if (forceSearch || (!keyWord.isNullOrEmpty())) {   //直接搜索
            performSearch(true)
        } else {    //进入热词或历史阶段
            hotWordsMode = true
            loadSuggestions("")
        }
    }

    /**
     * 加载推荐商品
     */
    private fun loadHotWords() {
        presenter.loadProductRecommendations()
    }

    /**
     * 显示未找到商品的状态，并加载其他商品推荐
     */
    private fun showNoResult() {
        setSearchWordsVisible(false)
        setSuggestAreaVisible(false)
        setSearchRecordVisible(false)
        setSearchResultVisible(false)
        setNoResultVisible(true)
        loadHotWords()
    }


    private fun initViews() {
        hideActionBar()
        etSearch.isFocusable = true
        etSearch.isFocusableInTouchMode = true
        etSearch.requestFocus()

        ClickUtil.setSingleClickListener(btnSearch, this)
        ClickUtil.setSingleClickListener(btnClearInputText, this)
        ClickUtil.setSingleClickListener(llBack, this)

        etSearch.hint = placeHolder
        // The text is set before the watcher is added at the next step, so the initial keyword
        // does not trigger a suggestion lookup.
        etSearch.setText(keyWord)
        updateClearButton()
        etSearch.addTextChangedListener(this)
        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Submit records the keyword first. sortByDefault then resets page, sort and stock
                // and runs a new search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    etSearch.clearFocus()
                    submitKeyword()
                    sortByDefault()
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs.
                return false
            }
        })

        //初始化热点关键字Adapter
        searchLinkWordsAdapter = SearchHotWordsAdapter(this)
        val linkWordsLayoutManager = LinearLayoutManager(this)
        linkWordsLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvSearchWords.layoutManager = linkWordsLayoutManager
        rvSearchWords.adapter = searchLinkWordsAdapter
        rvSearchWords.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Any scroll-state change in the link-word list hides the keyboard.
                KeyboardUtil2.hideSoftInput(this@SearchActivity, etSearch)
            }
        })
        searchLinkWordsAdapter.setOnItemClickListener(object : SearchHotWordsAdapter.OnItemClickListener {
            override fun onItemClick(words: SearchHotWords?, position: Int) {
                if (words != null) {
                    setKeyword(words.keyWords ?: "")
                    submitKeyword()
                    sortByDefault()
                }
            }
        })

        //初始化搜索记录
        searchRecordAdapter = SearchRecordAdapter(this)
        val searchRecordLayoutManager = LinearLayoutManager(this)
        searchRecordLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvSearchRecord.layoutManager = searchRecordLayoutManager
        rvSearchRecord.adapter = searchRecordAdapter
        searchRecordAdapter.setOnItemClickListener(object : SearchRecordAdapter.OnRecordClickListener {
            override fun onRecordClick(s: String?, position: Int) {
                s?.let {
                    setKeyword(it)
                    submitKeyword()
                    sortByDefault()
                }
            }
        })
        // Records are loaded into the adapter now, but the area stays hidden. showHotWords makes
        // it visible once hot words arrive.
        val hasSearchReocrd = !searchRecords.isNullOrEmpty()
        setSearchRecordVisible(false)
        if (hasSearchReocrd) {
            searchRecordAdapter.clearRecords(false)
            searchRecordAdapter.addRecords(searchRecords, true)
        }

        tvClearRecord.let {
            it.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View){
                    val now:Long = System.currentTimeMillis()
                    // Same 800 ms tap guard. Clearing only empties the in-memory list; storage is
                    // updated in onRelease.
                    if (now-ClickUtil.getLastClickTime(it) > 800L || it is Checkable) {
                        ClickUtil.setLastClickTime(it, now)
                        searchRecords?.clear()
                        setSearchRecordVisible(false)
                        searchRecordAdapter.clearRecords(false)
                        searchRecordAdapter.addRecords(searchRecords, true)
                    }
                }
            })
        }

        //初始化搜索结果
        searchResultAdapter = SearchResultAdapter(this)
        val searchResultLayoutManager = GridLayoutManager(this, 2)
        searchResultLayoutManager.orientation = GridLayoutManager.VERTICAL
        searchResultLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position == searchResultAdapter.itemCount - 1) {
                    //最后一项占满一行
                    2
                } else {
                    1
                }
            }
        }
        rvSearchResult.layoutManager = searchResultLayoutManager
        rvSearchResult.adapter = searchResultAdapter
        searchResultAdapter.setResultClickListener(object : SearchResultAdapter.OnResultClickListener {
            override fun onResultClick(result: SearchResult?, position: Int) {
                if (result != null) {
                    if (result.flagForGroup == 0) {     //普通商品
                        ARouter.getInstance().build("/product/product").withString("id", result.id).navigation(this@SearchActivity)
                    } else {      //拼团商品
                        ARouter.getInstance().navigation(IRedirect::class.java).navigate(this@SearchActivity, result.jumpUrl)
                    }
                }
            }
        })
        rvSearchResult.setOnLoadMoreListener(object : LoadMoreRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                // More is loaded if either the adapter or searchParam reports another page.
                if (searchResultAdapter.isHasMore() || searchParam.hasNextPage()) {
                    performSearch(false)
                }
            }
        })


        //  无结果时的处理
        if (layoutNoResultFloatTip != null) {
            layoutNoResultFloatTip.visibility = View.GONE
        }
        searchNoResultAdapter = SearchProductAdapter(this)
        val noResultLayoutManager = GridLayoutManager(this, 2)
        noResultLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The first item takes the full two-column row. All the others sit two per row.
                return if (position == 0) {
                    2
                } else {
                    1
                }
            }
        }
        noResultLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvRecommend.layoutManager = noResultLayoutManager
        rvRecommend.adapter = searchNoResultAdapter
        rvRecommend.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val hotWordsTitleLoc = IntArray(2)
                val floatTitleLoc = IntArray(2)
                searchNoResultAdapter.headerView?.getLocationOnScreen(hotWordsTitleLoc)
                layoutNoResultFloatTip.getLocationOnScreen(floatTitleLoc)
                // The floating tip appears once the adapter header has scrolled up to or above the
                // tip's top. If headerView is null, hotWordsTitleLoc stays [0, 0], so the tip
                // shows whenever its own y is 0 or more.
                layoutNoResultFloatTip.visibility = if (hotWordsTitleLoc[1] <= floatTitleLoc[1]) View.VISIBLE else View.GONE
            }
        })
        searchNoResultAdapter.setOnItemClickListener(object : SearchProductAdapter.ProductClickListener {
            override fun onItemClick(e: SimpleProductE?, position: Int) {
                if (e != null) {
                    if (e.flagForGroup == 0) {     //普通商品
                        ARouter.getInstance().build("/product/product").withString("id", e.id).navigation(this@SearchActivity)
                    } else {      //拼团商品
                        ARouter.getInstance().navigation(IRedirect::class.java).navigate(this@SearchActivity, e.jumpUrl)
                    }
                }
            }

        })
    }

    private fun bindClickListeners(){
        ClickUtil.setSingleClickListener(llBack, this)
        ClickUtil.setSingleClickListener(btnSearch, this)
        ClickUtil.setSingleClickListener(btnClearInputText, this)
        ClickUtil.setSingleClickListener(tvByDefault, this)
        ClickUtil.setSingleClickListener(llByPrice, this)
        ClickUtil.setSingleClickListener(llByStock, this)
    }

    private fun refreshActionBar() {
        intent?.let {
            placeHolder = it.getStringExtra("place_holder")
            placeHolderUrl = it.getStringExtra("place_holder_url")
            keyWord = it.getStringExtra("key_word")
            // forceSearch is only overwritten when the extra is present. Otherwise it stays false.
            if (it.hasExtra("force_search")) {
                forceSearch = it.getBooleanExtra("force_search", false)
            }
        }
        // toMutableList makes a new list, so edits here do not change the list AppStorage
        // returned.
        searchRecords = AppStorage.instance.getSearchRecord()?.toMutableList()
    }

    /**
     * 清空输入框按钮显示切换
     */
    private fun updateClearButton() {
        val query = etSearch.text
        if (query.isNullOrEmpty()) {
            btnClearInputText.visibility = View.INVISIBLE
        } else {
            btnClearInputText.visibility = View.VISIBLE

            // Move the cursor to the end. This handles the cases where the text is changed from the
            // search suggestions, the cursor is at the middle of the text view.
            Selection.setSelection(query as Spannable, query.length)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llBack -> finish()
            R.id.btnSearch -> {
                submitKeyword()
                etSearch.clearFocus()
                sortByDefault()
            }
            R.id.btnClearInputText -> {
                // Clearing goes through onTextChanged, which hides results and brings back hot
                // words and history.
                etSearch.setText("")
            }
            R.id. tvByDefault -> {
                sortByDefault()
            }
            R.id.llByPrice -> {
                sortByPrice()
            }
            R.id.llByStock -> {
                toggleStockFilter()
            }
        }
    }

    /**
     * 按价格排序，sort 在 1、2 之间切换
     */
    private fun sortByPrice(){
        searchParam.page = 0
        // The sort cycles 0 → 1, 1 → 2, 2 → 1. Once price sorting is chosen, tapping only flips
        // between 1 and 2 until sortByDefault sets it back to 0.
        searchParam.sort =
                if (searchParam.sort + 1 >= 3) 1 else searchParam.sort + 1
        tvByDefault.isSelected = false
        tvByPrice.isSelected = true
        // The arrow drawable's level follows the sort value, so the icon shows which price order
        // is active.
        ivByPrice.drawable.level = searchParam.sort
        performSearch(true)
    }

    /**
     * 切换库存筛选，stock 在 0、1 之间切换
     */
    private fun toggleStockFilter(){
        searchParam.page = 0
        // XOR with 1 flips stock between 0 and 1, assuming it only ever holds those two values.
        searchParam.stock = searchParam.stock xor 1
        // "Default" stays highlighted only while both the stock filter and the sort are at 0.
        tvByDefault.isSelected = (searchParam.stock == 0 && searchParam.sort == 0)
        tvByStock.isSelected = (searchParam.stock == 1 )
        ivByStock.isSelected = (searchParam.stock == 1 )
        performSearch(true)
    }

    private fun sortByDefault() {
        searchParam.page = 0
        searchParam.stock = 0
        searchParam.sort = 0
        tvByDefault.isSelected = true
        tvByPrice.isSelected = false
        tvByStock.isSelected = false
        ivByStock.isSelected = false
        ivByPrice.drawable.level = searchParam.sort
        performSearch(true)
    }

    /**
     * 提交搜索关键字，将当前输入的关键字作为搜索记录的最前面的一条，
     * 其中若有相同的则删除保留最新的，并且只保留前一定数量的搜索记录
     */
    private fun submitKeyword() {
        val query = etSearch.text.toString()
        // Trims spaces and control characters (code points up to ' ') from both ends. Input made
        // only of those gives an empty keyword, and nothing is recorded.
        val keywords = query.trim { it <= ' ' }
        keyWord = keywords
        if (!keyWord.isNullOrEmpty()) {
            if (searchRecords.isNullOrEmpty())
                searchRecords = mutableListOf()
            // Edits are made on a copy. The first case-insensitive match is removed, the keyword
            // is put first, and the list is capped at 8. Example: with 8 records and a new word,
            // there are 9 after the insert, and the oldest is dropped. If "abc" is already stored,
            // submitting "ABC" moves it to the front as "ABC" and the size stays the same.
            val newRecords = searchRecords?.toMutableList()
            if (newRecords != null) {
                val it = newRecords.listIterator()
                while (it.hasNext()) {
                    if (it.next().equals(keyWord!!, true)) {
                        it.remove()
                        break
                    }
                }
                newRecords.add(0, keyWord!!)
                //最多保留 8 条搜索记录
                searchRecords = if (newRecords.size > 8)
                    newRecords.subList(0, 8) else newRecords
            }

            searchRecordAdapter.clearRecords(false)
            searchRecordAdapter.addRecords(searchRecords, true)
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s.isNullOrEmpty()) {
            btnClearInputText.visibility = View.INVISIBLE
            searchLinkWordsAdapter.clearItems(true)
            //无关键字，显示热词或历史记录
            setSearchWordsVisible(false)
            setNoResultVisible(false)
            setSearchResultVisible(false)
            // Hot-word chips that are already inflated are reused when the box is cleared. A
            // request is only made when the flow layout has no children.
            val isHotWordsDisplayed = layoutSuggestFlowLayout.childCount > 0
            if (isHotWordsDisplayed) {
                setSuggestAreaVisible(true)
                setSearchRecordVisible(true)
            } else {
                hotWordsMode = true
                loadSuggestions("")
            }
        } else if (s.toString() != keyWord) {
            btnClearInputText.visibility = View.VISIBLE
            hotWordsMode = false
            loadSuggestions(s.toString())
        }
    }

    /**
     * 搜索请求
     * @param newSearch Boolean 新关键字搜索或加载下一页
     */
    private fun performSearch(newSearch: Boolean) {
        // With an empty box and a placeholder, the search has two outcomes. If a placeholder URL
        // is set, the app redirects there and nothing is searched. Without one, the placeholder
        // text becomes the query.
        if (etSearch.text.toString().isEmpty()) {
            if (!placeHolder.isNullOrEmpty()) {
                if (!placeHolderUrl.isNullOrBlank()) {
                    ARouter.getInstance().navigation(IRedirect::class.java).navigate(this, placeHolderUrl!!)
                    return
                } else {
                    etSearch.setText(placeHolder)
                }
            }
        }

        if (newSearch) {
            keyWord = etSearch.text.toString()
            // forceSearch lets an empty keyword through, so q may be an empty string. keyWord
            // cannot be null here because it was just set from toString().
            if (!forceSearch && (keyWord.isNullOrEmpty())) {
                "请输入关键词搜索".toastShort()
                return
            }
            // Old recommendations are cleared first so a new no-result screen does not append to
            // the previous one.
            searchNoResultAdapter.clearProducts(true)
            searchParam.q = keyWord!!
            searchParam.page = 0
        } else {
            // A load-more request keeps q and the filters and only advances the page.
            searchParam.page++
        }

        KeyboardUtil2.hideSoftInput(this, etSearch)
        setSearchWordsVisible(false)
        setSuggestAreaVisible(false)
        setSearchRecordVisible(false)
        setNoResultVisible(false)

        // Marks the list as loading. showSearchError clears this when the response or error
        // arrives.
        rvSearchResult.setIsLoadingMore(true)

        presenter.search(this, searchParam)
    }

    private fun loadSuggestions(keyword: String) {
        //搜索词
        if (hotWordsMode) {
            setSearchWordsVisible(false)
            setSuggestAreaVisible(true)
        } else {
            setSearchWordsVisible(true)
            setSuggestAreaVisible(false)
        }
        //隐藏其他内容项
        setSearchRecordVisible(false)
        setNoResultVisible(false)
        setSearchResultVisible(false)

        // An empty keyword asks for hot words. Typed text asks for words matching it.
        presenter.loadHotWords(keyword)
    }

    /**
     * 显示关键字提示栏
     * @param visible
     */
    private fun setSearchWordsVisible(visible: Boolean) {
        rvSearchWords.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 设置关键词
     * @param word String
     */
    private fun setKeyword(word: String) {
        // The watcher is detached while the text is set, so picking a word does not fire
        // onTextChanged and start a link-word lookup; it is re-attached right after so typing
        // still drives suggestions.
        etSearch.removeTextChangedListener(this)
        etSearch.setText(word)
        updateClearButton()
        etSearch.addTextChangedListener(this)
    }

    /**
     * 显示提示区域
     * @param visible
     */
    private fun setSuggestAreaVisible(visible: Boolean) {
        llSuggestArea.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 显示搜索历史区域
     * @param visible
     */
    private fun setSearchRecordVisible(visible: Boolean) {
        //若搜索历史为空时隐藏
        if (searchRecords.isNullOrEmpty()) {
            llSearchRecord.visibility = View.GONE
        } else {
            llSearchRecord.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * 显示搜索结果区域
     * @param visible
     */
    private fun setSearchResultVisible(visible: Boolean) {
        llSearchResult.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 显示无结果区域
     * @param visible
     */
    private fun setNoResultVisible(visible: Boolean) {
        llSearchNoResult.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 显示实时连接关键字
     * @param result SearchHotWordsResult
     */
    fun showHotWords(result: SearchHotWordsResult?) {
        if (hotWordsMode) {
            setSearchRecordVisible(true)
            // Even with no hot words, the history area is still asked to show. It stays hidden if
            // there are no records.
            if (result?.hotWords.isNullOrEmpty()) {
                setSuggestAreaVisible(false)
                return
            }
            result?.hotWords?.let {
                // Each word adds a new chip to layoutSuggestFlowLayout. Chips already there are
                // not removed here.
                for (word in it) {
                    val tv =
                        LayoutInflater.from(this).inflate(R.layout.search_item_hot_words_default, layoutSuggestFlowLayout, false) as TextView
                    tv.text = word.keyWords
                    tv.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val now: Long = System.currentTimeMillis()
                            // Taps within 800 ms of the last recorded one are ignored, unless the
                            // view is Checkable.
                            if (now - ClickUtil.getLastClickTime(tv) > 800L || tv is Checkable) {
                                ClickUtil.setLastClickTime(tv, now)
                                val paramsArray = HashMap<String, String>()
                                paramsArray["hot_words"] = word.keyWords ?: ""
                                // ARouter.getInstance().navigation(IStatistics::class.java) // UNJOINED: statistics
                                        // .onEventWithParams(this@SearchActivity, "search_hot_words", paramsArray) // UNJOINED: statistics
                                // All chips are deselected first so only the tapped one stays
                                // selected.
                                for (i in 0 until layoutSuggestFlowLayout.childCount) {
                                    layoutSuggestFlowLayout.getChildAt(i).isSelected = false
                                }
                                tv.isSelected = true
                                setKeyword(word.keyWords ?: "")
                                submitKeyword()
                                sortByDefault()
                            }
                        }
                    })
                    layoutSuggestFlowLayout.addView(tv)
                }
            }
        } else {
            val hotWords = result?.hotWords
            // In link-word mode, the list is replaced rather than appended to.
            searchLinkWordsAdapter.clearItems()
            searchLinkWordsAdapter.addItems(hotWords)
        }
    }

    /**
     * 显示搜索结果
     * @param data SearchResults
     */
    fun showSearchResults(data: SearchResults?) {
        // Called with no message, this shows no toast and only ends the loading-more state started
        // in performSearch.
        showSearchError()
        // An empty answer only shows the no-result screen on page 0. On later pages it just ends
        // paging, further down.
        if (searchParam.page == 0) {
            if (data == null || data.total == 0) {
                showNoResult()
                return
            } else if (data.results.isNullOrEmpty()) {
                showNoResult()
                return
            }
        }
        setSearchResultVisible(true)
        val results = data?.results
        searchParam.total = data?.total?:0
        if (results.isNullOrEmpty()) {
            searchResultAdapter.setHasMore(false)
            return
        }
        if (searchParam.page == 0) {
            rvSearchResult.scrollToPosition(0)
            searchResultAdapter.clearResults(false)
            searchResultAdapter.addResults(results, true)
            //不足一页（10 条）时没有更多
            if (results.size < 10) {
                searchResultAdapter.setHasMore(false)
                return
            }
        } else {
            searchResultAdapter.addResults(results, true)
        }
        searchResultAdapter.setHasMore(true)
    }

    fun showRecommendProducts(data: SearchProductRecResult?) {
        if (data?.data.isNullOrEmpty()) {
            searchNoResultAdapter.headerView?.visibility = View.GONE
        } else {
            searchNoResultAdapter.headerView?.visibility = View.VISIBLE
            // The title uses keyWord, which is the query of the search that returned nothing.
            searchNoResultAdapter.headerTitle?.text = "您搜的 “$keyWord” 没有找到"
            searchNoResultAdapter.addProducts(data?.data)
        }
    }

    fun showSearchError(msg: String? = null) {
        msg?.let {
            it.toastShort()
        }
        rvSearchResult?.setIsLoadingMore(false)
    }

    private fun saveSearchRecords() {
        AppStorage.instance.setSearchRecord(searchRecords)
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Search history is written to storage only here. Changes made earlier live only in memory
        // until then.
        saveSearchRecords()
    }

    override fun initialize() {
    }

    override fun createPresenter(): BasePresenter<SearchActivity, SearchModel>? {
        return presenter
    }
}
