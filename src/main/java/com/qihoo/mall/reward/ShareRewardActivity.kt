/*
 * Runs a share-rewards screen that assembles a config section (entrance grid, banner pager, share
 * info), a rotating one-line news ticker and a paged list of shareable items, each fed by its own
 * presenter request and callback. A refresh sets dataLoaded false, asks for the config and
 * requests page 1 of the list. A successful config then asks for the news, so news follows config.
 * The news ticker runs on a background Timer that posts message 1 to a main-thread Handler, which
 * advances newsIndex and swaps the TextSwitcher text. List paging is driven by scroll position,
 * with pageNo and loadingMore shared between the request and its result callbacks.
 */
package com.qihoo.mall.reward

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.DensityUtil2
import com.qihoo.frame.utils.util.lastClickTime
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.dialog.reward.ShareRewardTipsDialog
import com.qihoo.mall.common.event.ToggleEvent
import com.qihoo.mall.common.iService.ILogin
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IShare
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.common.ui.pager.UltraViewPagerHelper
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.data.reward.ShareRewardItem
import com.qihoo.mall.reward.adapter.ShareRewardActionAdapter
import com.qihoo.mall.reward.adapter.ShareRewardAdapter
import com.qihoo.mall.reward.adapter.ShareRewardBannerAdapter
import com.qihoo.mall.reward.entity.ShareRewardAction
import com.qihoo.mall.reward.entity.ShareRewardConfig
import com.qihoo.mall.reward.entity.ShareRewardList
import com.qihoo.mall.reward.entity.ShareRewardNews
import com.qihoo.mall.reward.entity.ShareRewardNewsList
import com.qihoo.mall.uikit.widget.ScrollContainerGridView
import com.qihoo.mall.uikit.widget.recycler.DividerItemDecoration
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView
import com.qihoo.mall.uikit.widget.scrollview.CustomStickyScrollView
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshContent
import com.qihoo.mall.uikit.widget.smartrefresh.listener.StartListener
import com.qihoo.mall.uikit.widget.ultraviewpager.UltraViewPager
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class ShareRewardActivity : CommonActivity(), Handler.Callback {

    private val presenter = ShareRewardPresenter(this)

    /**
     * Created on the thread that builds the activity, so timer ticks posted here run showNextNews
     * on that thread rather than on the Timer thread.
     */
    private val handler = Handler(this)
    /**
     * One-based page of the item list last requested; the result and error callbacks read it to
     * tell a first load (page 1) from a load-more.
     */
    private var pageNo = 1

    /**
     * Set while a load-more request is in flight so scroll events don't queue duplicate page
     * requests; cleared by onListLoaded and showListError.
     */
    private var loadingMore = false
    /**
     * True only after a config arrives for the current refresh; showListError uses it to keep the
     * page up instead of showing the network error screen.
     */
    private var dataLoaded = false

    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private var newsList: List<ShareRewardNews>? = null
    private var newsIndex = 0
    private var newsStarted = false

    private lateinit var itemListAdapter: ShareRewardAdapter
    private lateinit var bannerAdapter: ShareRewardBannerAdapter
    private lateinit var actionAdapter: ShareRewardActionAdapter

    private var config: ShareRewardConfig? = null

    /**
     * Only message 1, sent by the news timer, has an effect; returning true marks every message as
     * handled.
     */
    override fun handleMessage(msg: Message?): Boolean {
        when (msg?.what) {
            1 -> {
                showNextNews()
            }
        }
        return true
    }

    private class NewsViewFactory(private val activity: ShareRewardActivity) :
        ViewSwitcher.ViewFactory {
        /**
         * Opens the URL of the news item currently at newsIndex, ignoring repeat taps within
         * duration milliseconds unless the view is Checkable.
         */
        class NewsClickListener(
            private val clickedView: View,
            private val duration: Long,
            private val factory: NewsViewFactory
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                val now = System.currentTimeMillis()
                if (now - clickedView.lastClickTime > duration || clickedView is Checkable) {
                    clickedView.lastClickTime = now
                    val textView = clickedView as TextView
                    ARouter.getInstance().navigation(IRedirect::class.java)
                        .navigate(factory.activity, factory.activity.getCurrentNewsUrl())
                }
            }
        }

        /**
         * TextSwitcher calls this for each of its two child views, so both get the right arrow and
         * the click listener; the news icon is added on the left later by loadNewsIcon.
         */
        override fun makeView(): TextView {
            val textView =
                LayoutInflater.from(activity).inflate(R.layout.reward_share_reward_news_info,
                    activity.findViewById<TextSwitcher>(R.id.shareRewardNewsTextSwitcher), false)
                    as TextView
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(activity, R.drawable.arrow_right), null)
            textView.setOnClickListener(NewsClickListener(textView, 800, this))
            // The view is inflated against the switcher only for layout inflation, then given
            // match-parent FrameLayout params to fill the switcher.
            textView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            return textView
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.reward_share_reward_activity
    }

    override fun initialize() {
        refreshData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventLogin(event: ToggleEvent) {
        refreshData()
        updateLoginView()
    }

    override fun createPresenter(): BasePresenter<ShareRewardActivity, ShareRewardRepository> {
        return presenter
    }

    /**
     * Any earlier timer is stopped first, so repeated news loads never leave two timers posting
     * ticks.
     */
    private fun setupTimer() {
        stopNewsTimer()
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                // Runs on the Timer thread; with no news the tick is dropped instead of posting a
                // message.
                if (newsList.isNullOrEmpty()) {
                    return
                }
                handler.sendMessage(handler.obtainMessage(1))
            }
        }
        // Rotates the news line every five seconds
        timer?.schedule(timerTask!!, 0, 5 * 1000L)
    }

    /**
     * Pending tick messages are removed as well as the timer cancelled, so no queued tick runs
     * showNextNews after the stop.
     */
    private fun stopNewsTimer() {
        handler.removeMessages(1)
        if (timer != null) {
            timer!!.cancel()
        }
        timerTask?.cancel()
    }

    private fun registerAndLoad() {
        EventBus.getDefault().register(this)
        refreshData()
        updateLoginView()
    }

    /**
     * Shows the loading state (showLoading true) and restarts both the config/news chain and the
     * list at page 1.
     */
    private fun refreshData() {
        dataLoaded = false
        requestConfig()
        fetchPage(true, true)
    }

    private fun updateLoginView() {
        if (AccountStorage.instance.isLoggedIn()) {
            findViewById<LinearLayout>(R.id.shareRewardLogin).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.shareRewardLogin).visibility = View.VISIBLE
            // Shakes the login prompt from -10 to 10 and back over 800 ms; with repeatCount 5 and
            // REVERSE it runs six passes, alternating direction.
            val objectAnimator = ObjectAnimator.ofFloat(
                findViewById<TextView>(R.id.shareRewardGotoLogin),
                "translationX",
                -10f, 10f, -10f
            )
            objectAnimator.duration = 800
            objectAnimator.repeatCount = 5
            objectAnimator.repeatMode = ObjectAnimator.REVERSE
            objectAnimator.start()
        }
    }

    private fun requestConfig() {
        presenter.loadConfig()
    }

    /**
     * A null config goes to the error path. Otherwise showConfig must run before updateShareIcon,
     * because updateShareIcon reads the config field that showConfig sets.
     */
    fun onConfigLoaded(config: ShareRewardConfig?) {
        if (config == null) {
            onConfigError("获取数据失败！")
            return
        }
        dataLoaded = true
        showConfig(config)
        updateShareIcon()
        requestNewsList()
    }

    private fun updateShareIcon() {
        if (config != null && config!!.shareInfo != null) {
            setActionBarTextColor(R.drawable.share_icon)
        }
    }

    /**
     * On the first page the refresh is ended and the network error screen shown; during load-more
     * only a toast is shown.
     */
    fun onConfigError(tip: String) {
        dataLoaded = false
        if (pageNo == 1) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            showNetworkError()
        } else {
            toastShort(tip)
        }
    }

    private fun requestNewsList() {
        presenter.loadRewardNews()
    }

    /**
     * A fresh list resets newsIndex to 0 and newsStarted to false, so the restarted timer's first
     * tick shows item 0.
     */
    fun onNewsLoaded(result: ShareRewardNewsList?) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        if (result == null) {
            onNewsError("获取数据失败！")
            return
        }
        newsList = result.data
        newsIndex = 0
        newsStarted = false
        showNews(result.data)
    }

    fun onNewsError(tip: String) {
        if (pageNo == 1) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        } else {
            toastShort(tip)
        }
    }

    /**
     * The first tick after a load only sets newsStarted, so it shows the current index; later
     * ticks advance it and wrap past the end. Example with three items: ticks show 0, 1, 2, 0, 1.
     */
    private fun showNextNews() {
        if (newsList == null) {
            return
        }
        if (newsStarted) {
            newsIndex++
        } else {
            newsStarted = true
        }
        if (newsIndex > newsList!!.size - 1) {
            newsIndex = 0
        }
        val news = newsList!![newsIndex]
        findViewById<TextSwitcher>(R.id.shareRewardNewsTextSwitcher).setText(news.text)
        // After setText the switcher's current view is the one just given the new text, so the
        // icon goes onto the visible view.
        loadNewsIcon(findViewById<TextSwitcher>(R.id.shareRewardNewsTextSwitcher).currentView as TextView)
    }

    private fun loadNewsIcon(textView: TextView) {
        val iconUrl = getCurrentNewsIcon()
        val iconSize = DensityUtil2.dpToPx(27)
        if (!TextUtils.isEmpty(iconUrl)) {
            // Loads the icon as a bitmap scaled to 27 dp square. Resetting the compound drawables
            // puts the icon on the left and keeps the right arrow that makeView set.
            Glide.with(this).asBitmap().load(iconUrl).dontAnimate().override(iconSize, iconSize).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                        BitmapDrawable(resources, resource),
                        null,
                        ContextCompat.getDrawable(this@ShareRewardActivity, R.drawable.arrow_right),
                        null
                    )
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        }
    }

    /**
     * An empty or missing list hides the news row and stops the timer; otherwise the row is shown
     * and a new timer starts ticking at once.
     */
    private fun showNews(newsList: List<ShareRewardNews>?) {
        if (newsList.isNullOrEmpty()) {
            stopNewsTimer()
            findViewById<RelativeLayout>(R.id.shareRewardNews).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.shareRewardNews).visibility = View.VISIBLE
            setupTimer()
        }
    }

    /**
     * Reads the item at newsIndex, which showNextNews keeps within the list bounds; null when
     * there is no list or the entry is null.
     */
    private fun getCurrentNewsIcon(): String? {
        newsList?.let {
            val news = it[newsIndex]
            if (news != null) return news.icon
            return null
        }
        return null
    }

    private fun getCurrentNewsUrl(): String? {
        newsList?.let {
            val news = it[newsIndex]
            if (news != null) return news.url
            return null
        }
        return null
    }

    /**
     * init true starts again at page 1 with no guard. init false is skipped while a load-more is
     * pending; otherwise it marks loadingMore and moves to the next page before the request goes
     * out.
     */
    private fun fetchPage(init: Boolean, showLoading: Boolean) {
        if (!init && loadingMore) {
            return
        }
        if (!init) {
            loadingMore = true
            pageNo++
        } else {
            pageNo = 1
        }
        if (showLoading) {
            startLoadingData()
        }
        presenter.loadRewardList(pageNo.toString())
    }

    fun onListLoaded(result: ShareRewardList?) {
        loadingMore = false
        // An empty later page means the list is exhausted. pageNo is stepped back so it again
        // names the last page that returned data, and the adapter stops offering more. Example:
        // page 3 comes back empty, so pageNo returns to 2.
        if (result == null || result.items.isNullOrEmpty()) {
            if (pageNo == 1) {
                showListError("获取数据失败")
            } else if (pageNo > 1) {
                pageNo--
                itemListAdapter.setHasMore(false)
            }
            return
        }
        if (pageNo == 1) {
            // A first page with fewer than 10 items is taken to be the whole list, so no more
            // pages are offered. Later non-empty pages always leave more enabled.
            if (result.items.size < 10) {
                itemListAdapter.setHasMore(false)
            } else {
                itemListAdapter.setHasMore(true)
            }
        } else {
            itemListAdapter.setHasMore(true)
        }
        showItems(result.items.toTypedArray())
        finishLoadingData()
    }

    /**
     * On page 1 a config that already loaded keeps the page visible, with only the loading state
     * ended; otherwise the network error screen is shown.
     */
    fun showListError(tip: String) {
        loadingMore = false
        if (pageNo == 1) {
            if (dataLoaded) {
                finishLoadingData()
            } else {
                showNetworkError()
            }
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        } else {
            toastShort(tip)
        }
    }

    /**
     * Page 1 replaces the adapter contents, while later pages append to them.
     */
    private fun showItems(items: Array<ShareRewardItem>) {
        if (pageNo == 1) {
            itemListAdapter.reset(false)
        }
        itemListAdapter.addItems(items)
    }

    private fun showConfig(config: ShareRewardConfig) {
        this.config = config
        // The entrance grid is cleared and refilled on every config, so refreshes do not duplicate
        // entries.
        actionAdapter.reset(false)
        actionAdapter.addItems(config.entrance)
        val banners = config.banner
        if (banners.isNullOrEmpty()) {
            findViewById<UltraViewPager>(R.id.ultraViewPager).visibility = View.GONE
        } else {
            findViewById<UltraViewPager>(R.id.ultraViewPager).visibility = View.VISIBLE
            bannerAdapter.setBanners(banners)
            // Passes whether more than one banner exists, along with the pager.
            UltraViewPagerHelper.setup(
                banners.size > 1,
                findViewById(R.id.ultraViewPager)
            )
        }
    }

    /**
     * Logs the page event, wires up all views and adapters, then registers for events and loads
     * data, in that order, since the callbacks use the adapters created in refreshActionBar.
     */
    override fun onPageReady() {
        super.onPageReady()
        ARouter.getInstance().navigation(IStatistics::class.java).onEvent(this, "my_share_profit")
        refreshActionBar()
        registerAndLoad()
    }

    private fun refreshActionBar() {
        setActionBarTitle("分享收益")
        setActionBarIconRes(R.drawable.action_bar_back)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnStartListener(object : StartListener {
            // Pull-to-refresh reloads the same data as refreshData but passes showLoading false,
            // so no loading overlay appears.
            override fun onLayoutStart(refreshLayout: RefreshContent) {
                dataLoaded = false
                requestConfig()
                fetchPage(true, false)
            }
        })

        bannerAdapter = ShareRewardBannerAdapter(this)
        findViewById<UltraViewPager>(R.id.ultraViewPager).adapter = bannerAdapter
        findViewById<TextSwitcher>(R.id.shareRewardNewsTextSwitcher).setFactory(
            NewsViewFactory(
                this
            )
        )
        actionAdapter = ShareRewardActionAdapter(this)
        findViewById<ScrollContainerGridView>(R.id.shareRewardActionArea).adapter = actionAdapter
        findViewById<ScrollContainerGridView>(R.id.shareRewardActionArea).onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Navigates to the tapped entrance's URL; an entry with no item at that
                    // position is ignored.
                    val action: ShareRewardAction? =
                        actionAdapter.getItem(position) as ShareRewardAction?
                    if (action != null) {
                        ARouter.getInstance().navigation(IRedirect::class.java)
                            .navigate(this@ShareRewardActivity, action.url)
                    }
                }
            }
        findViewById<LinearLayout>(R.id.shareRewardLogin).setOnClickListener(
            LoginClickListener(
                findViewById<LinearLayout>(R.id.shareRewardLogin), 800, this
            )
        )
        findViewById<CustomStickyScrollView>(R.id.scrollView).setOnScrollChangedListener(object : CustomStickyScrollView.OnScrollChangedListener {
            override fun onScrollChanged(scrollX: Int, scrollY: Int, oldx: Int, oldy: Int) {
                // Despite its name this holds the scroll offset. A load-more starts when the
                // offset is within 500 px of the bottom. Example: content 3000 px in an 1800 px
                // view triggers at scrollY 700 or more.
                val scrollViewMeasuredHeight = findViewById<CustomStickyScrollView>(R.id.scrollView).scrollY
                val scrollViewMeasuredChildHeight = findViewById<CustomStickyScrollView>(R.id.scrollView).getChildAt(0).measuredHeight
                val scrollViewHeight = findViewById<CustomStickyScrollView>(R.id.scrollView).height
                // Load the next page when within 500px of the bottom
                if (scrollViewMeasuredHeight >= scrollViewMeasuredChildHeight - scrollViewHeight - 500) {
                    fetchPage(false, false)
                }
            }
        })
        itemListAdapter = ShareRewardAdapter(this).apply {
            setOnRewardActionListener(object : ShareRewardAdapter.OnRewardActionListener {
                override fun onItemClick(position: Int) {
                    val item = itemListAdapter.getItem(position)
                    // Taps on items with no URL do nothing.
                    if (item?.url.isNullOrEmpty()) {
                        return
                    }
                    if (item != null) {
                        ARouter.getInstance().navigation(IRedirect::class.java)
                            .navigate(this@ShareRewardActivity, item.url)
                    }
                }

                override fun onActionClick(position: Int) {
                    val item = itemListAdapter.getItem(position)
                    if (item != null) {
                        // Item shares use share_type "1" and include the item's info field; the
                        // page-level share in onForward uses "2".
                        val json = JSONObject()
                        json.put("share_type", "1")
                        json.put("share_url", item.url)
                        json.put("share_title", item.shareTitle)
                        json.put("share_text", item.shareContent)
                        json.put("share_image", item.shareImage)
                        json.put("share_info", item.info)
                        ARouter.getInstance().navigation(IShare::class.java).share(this@ShareRewardActivity, json)
                    }
                }

                override fun onPointsClick(position: Int) {
                    // Shows the config's explanation text, or an empty string if no config has
                    // loaded yet.
                    ShareRewardTipsDialog(this@ShareRewardActivity, config?.explain ?: "").show()
                }
            })
        }

        val layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<LoadMoreRecyclerView>(R.id.shareRewardItemList).adapter = itemListAdapter
        findViewById<LoadMoreRecyclerView>(R.id.shareRewardItemList).layoutManager = layoutManager
        // Nested scrolling is off so the outer scroll view handles scrolling, and load-more is
        // triggered by its scroll listener.
        findViewById<LoadMoreRecyclerView>(R.id.shareRewardItemList).isNestedScrollingEnabled = false
        findViewById<LoadMoreRecyclerView>(R.id.shareRewardItemList).addItemDecoration(
            DividerItemDecoration(
                findViewById<LoadMoreRecyclerView>(R.id.shareRewardItemList).context,
                LinearLayoutManager.VERTICAL,
                ContextCompat.getColor(
                    findViewById<LoadMoreRecyclerView>(R.id.shareRewardItemList).context,
                    R.color.grey26
                ),
                DensityUtil2.dpToPx(0.5f)
            )
        )
    }

    /**
     * Stops the ticker before unregistering, so no timer ticks continue after the event bus
     * registration ends.
     */
    override fun unregisterBus() {
        stopNewsTimer()
        EventBus.getDefault().unregister(this)
    }

    override fun onForward() {
        super.onForward()
        // Shares only when the loaded config carries share info; otherwise the forward action does
        // nothing here.
        if (config != null && config!!.shareInfo != null) {
            val json = JSONObject()
            json.put("share_type", "2")
            json.put("share_url", config?.shareInfo?.url)
            json.put("share_title", config?.shareInfo?.title)
            json.put("share_text", config?.shareInfo?.text)
            json.put("share_image", config?.shareInfo?.pic)
            ARouter.getInstance().navigation(IShare::class.java)
                .share(this, json)
        }
    }

    /**
     * Opens the account center only when not logged in, with the same 800 ms tap debounce and
     * Checkable exception as the news listener.
     */
    private class LoginClickListener(
        private val clickedView: View,
        private val duration: Long,
        private val activity: ShareRewardActivity
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val now = System.currentTimeMillis()
            if (now - clickedView.lastClickTime > duration || clickedView is Checkable) {
                clickedView.lastClickTime = now
                val linearLayout = clickedView as LinearLayout
                if (!AccountStorage.instance.isLoggedIn()) {
                    ARouter.getInstance().navigation(ILogin::class.java)
                        .openAccountCenter(activity)
                }
            }
        }
    }
}
