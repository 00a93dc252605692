/*
 * Shows the user's points screen: a balance and check-in summary, an ad slot, a row of clickable
 * goods images and a paged list of point records. The list reloads on pull-to-refresh, on login
 * events and when the user scrolls near the bottom. Requests go through MyPointsPresenter, which
 * calls back into onPointsLoaded, onPointsListLoaded, showToast and handleLoadState on this
 * activity. The adapter is created in refreshActionBar from onPageReady, and onPointsLoaded and
 * updateEmptyView depend on it. The page counter and the loadingMore flag stop a new next-page
 * request from starting while one is pending.
 */
package com.qihoo.mall.points

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.ads.ui.AdsLayout
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.event.LoginEvent
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.data.points.MyPoints
import com.qihoo.mall.data.points.MyPointsList
import com.qihoo.mall.data.points.Point
import com.qihoo.mall.points.adapter.MyPointsListAdapter as MyPointsAdapter
import com.qihoo.mall.uikit.widget.ScrollContainerListView
import com.qihoo.mall.uikit.widget.image.RoundedImageView
import com.qihoo.mall.uikit.widget.scrollview.CustomScrollView
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshLayout
import com.qihoo.mall.uikit.widget.smartrefresh.listener.OnRefreshListener
import java.util.concurrent.atomic.AtomicBoolean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Handles clicks for the back, rule and check-in views itself, and looks views up with
 * findViewById each time instead of caching them.
 */
class MyPointsActivity : CommonActivity(), View.OnClickListener {
    private val presenter: MyPointsPresenter = MyPointsPresenter(this)
    /**
     * Zero-based page index; loadPoints resets it and each scroll-triggered request increments it.
     */
    private var page = 0
    private var hasMore = false
    private var loading = false
    /**
     * Set when scrolling starts a next-page request and cleared only by handleLoadState(10), which
     * both page callbacks send; while it is set, further scroll events request nothing.
     */
    private val loadingMore = AtomicBoolean(false)
    private var checkedIn = false
    private var checkInDays: Int = 0
    private lateinit var pointsListAdapter: MyPointsAdapter
    /**
     * Server time minus the local clock, captured in bindMyPoints; e.g. server 1000 and local 900
     * give 100, so a later local 950 is sent as 1050.
     */
    private var timeOffset: Long = 0

    /**
     * Starts a full load as soon as the activity initializes; onPageReady issues another
     * loadPoints after wiring the views.
     */
    override fun initialize() {
        super.initialize()
        loadPoints()
    }

    override fun onPageReady() {
        super.onPageReady()
        // Pairs with unregisterBus; without this registration onEventPointsInfo never receives
        // LoginEvent.
        EventBus.getDefault().register(this)
        // Must run before any list result is bound, since it creates the lateinit
        // pointsListAdapter.
        refreshActionBar()
        initListeners()
        loadPoints()
        ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(this, "my_integral")
    }

    /**
     * A null payload shows the network error and returns early. Otherwise it binds the summary and
     * loads ads, and replaces the list only when the response carries items, so an empty
     * pointsList leaves the current rows in place.
     */
    fun onPointsLoaded(data: MyPoints?) {
        if (data == null) {
            showNetworkError()
            return
        }
        finishLoadingData()
        bindMyPoints(data)
        loadAds()
        val points = data.pointsList
        if (!points.isNullOrEmpty()) {
            pointsListAdapter.reset(false)
            setPointsList(points)
        }
        updateEmptyView()
    }

    /**
     * Appends a next page; a null or empty page adds nothing but still refreshes the empty-state
     * view.
     */
    fun onPointsListLoaded(data: MyPointsList?) {
        if (data != null && data.data.isNotEmpty()) {
            setPointsList(data.data)
        }
        updateEmptyView()
    }

    fun showToast(message: String) {
        toastShort(message)
    }

    /**
     * Maps presenter codes to UI state. 1 follows a failed full load: it stops the refresh spinner
     * and shows the error view. 0 follows a successful full load: it ends loading and the spinner.
     * 10 follows any next-page response and re-enables scroll paging; other values are ignored.
     */
    fun handleLoadState(state: Int) {
        when (state) {
            1 -> {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).let { it.finishRefresh() }
                showNetworkError()
            }
            0 -> {
                finishLoadingData()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).let { it.finishRefresh() }
            }
            10 -> {
                // 分页请求结束，允许再次加载
                loadingMore.set(false)
            }
        }
    }

    /**
     * Only stores the value in hasMore, which isDarkIconMode then reports.
     */
    override fun setActionBarVisible(visible: Boolean) {
        this.hasMore = visible
    }

    /**
     * Only stores the value in loading, which hasStatusBarTint then reports.
     */
    override fun setStatusBarEnabled(enabled: Boolean) {
        this.loading = enabled
    }

    override fun unregisterBus() {
        EventBus.getDefault().unregister(this)
    }

    override fun createPresenter(): BasePresenter<MyPointsActivity, PointsApi> {
        return presenter
    }

    override fun hasStatusBarTint(): Boolean {
        return loading
    }

    override fun isDarkIconMode(): Boolean {
        return hasMore
    }

    override fun getLayoutResId(): Int {
        return R.layout.points_activity_my
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvBack -> finish()
            R.id.tvRule -> ARouter.getInstance().navigation(IRedirect::class.java).navigate(this, PointsUrls.INSTANCE.getPointsRuleUrl())
            // Passes the check-in state and an estimated server time to the check-in route; before
            // any summary loads these are false, 0 and the plain local clock.
            R.id.tvCheckIn ->
                ARouter.getInstance()
                        .build("/checkIn/checkIn")
                        .withBoolean("checked", checkedIn)
                        .withInt("days", checkInDays)
                        .withLong("time", System.currentTimeMillis() + timeOffset)
                        .navigation(this)
        }
    }

    private fun refreshActionBar() {
        pointsListAdapter = MyPointsAdapter(this)
        findViewById<ScrollContainerListView>(R.id.pointsList).let {
            it.adapter = pointsListAdapter
        }
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.tvBack).let {
            ClickUtil.setSingleClickListener(it, this)
        }
        findViewById<TextView>(R.id.tvRule).let {
            ClickUtil.setSingleClickListener(it, this)
        }
        findViewById<TextView>(R.id.tvCheckIn).let {
            ClickUtil.setSingleClickListener(it, this)
        }
        // Gives each direct child of goodsLayout its own listener with an 800 ms window; each
        // child must be a RoundedImageView whose data is a String, because the listener casts
        // both.
        findViewById<LinearLayout>(R.id.goodsLayout).let { lv ->
            val size = lv.childCount
            for (i in 0 until size) {
                val child = findViewById<LinearLayout>(R.id.goodsLayout).getChildAt(i)
                child.setOnClickListener(DebouncedClickListener(child, 800L, this))
            }
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).let {
            // Pull-to-refresh restarts from page 0 with a full summary load.
            it.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    loadPoints()
                }
            })
        }
        findViewById<CustomScrollView>(R.id.scrollView).let {
            it.setOnScrollChangedListener(object : CustomScrollView.OnScrollChangedListener {
                override fun onScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int) {
                    findViewById<CustomScrollView>(R.id.scrollView).let {
                        val scrollY = it.getScrollY()
                        val scrollChild = findViewById<CustomScrollView>(R.id.scrollView).getChildAt(0)
                        // 滑动接近底部时加载下一页
                        if (scrollY >= scrollChild.measuredHeight - findViewById<CustomScrollView>(R.id.scrollView).height - 500) {
                            // Scroll events keep arriving near the bottom; this check drops them
                            // until the pending page request finishes.
                            if (loadingMore.get()) {
                                return
                            }
                            loadingMore.set(true)
                            // Incremented before the request, so the first next-page request after
                            // a reset asks for page 1.
                            page++
                            requestPointsPage()
                        }
                    }
                }
            })
        }
    }

    private fun requestPointsPage() {
        presenter.loadPointsPage(page.toString())
    }

    private fun loadPoints() {
        page = 0
        presenter.loadPoints()
    }

    private fun bindMyPoints(data: MyPoints) {
        findViewById<TextView>(R.id.myPoints).let {
            it.text = data.points
        }
        // A checkInStatus of 0 shows the plain check-in label; any other value marks the user as
        // checked in and shows the formatted day count.
        if (data.checkInStatus == 0) {
            checkedIn = false
            findViewById<TextView>(R.id.tvCheckIn).let {
                it.setText(R.string.points_my_points_check_in)
            }
        } else {
            checkedIn = true
            findViewById<TextView>(R.id.tvCheckIn).let {
                it.text = String.format(getString(R.string.points_my_points_check_in_count), data.checkInDays)
            }
        }
        checkInDays = data.checkInDays
        timeOffset = data.time - System.currentTimeMillis()
    }

    private fun setPointsList(points: List<Point>) {
        pointsListAdapter.addItems(points)
    }

    private fun updateEmptyView() {
        findViewById<TextView>(R.id.tvNone).let {
            // Shows the empty hint only when the adapter holds no rows, counting rows kept from
            // earlier loads.
            it.visibility = if (pointsListAdapter.getCount() == 0) View.VISIBLE else View.GONE
        }
    }

    private fun loadAds() {
        findViewById<AdsLayout>(R.id.pointsAds).let {
            it.setSource(1)
            it.loadAds("adset_sign")
        }
    }

    /**
     * Any LoginEvent triggers a full reload on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPointsInfo(eventPointsList: LoginEvent) {
        loadPoints()
    }

    /**
     * Debounces clicks per target view using ClickUtil's stored last-click time. It then opens the
     * String URL held in the RoundedImageView's data through IRedirect, and an empty string opens
     * nothing.
     */
    class DebouncedClickListener(private val target: View, private val interval: Long, private val activity: MyPointsActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            val curTime = System.currentTimeMillis()
            // Outside the window, e.g. 900 ms after the last click with an interval of 800, the
            // click is recorded and handled.
            if (curTime - ClickUtil.getLastClickTime(target) > interval) {
                ClickUtil.setLastClickTime(target, curTime)
                val item = target as RoundedImageView
                val data = item.data as String
                if (data.isNotEmpty()) {
                    ARouter.getInstance().navigation(IRedirect::class.java).navigate(activity, data)
                }
            } else if (target is Checkable) {
                ClickUtil.setLastClickTime(target, curTime)
                val item = target as RoundedImageView
                val data = item.data as String
                if (data.isNotEmpty()) {
                    ARouter.getInstance().navigation(IRedirect::class.java).navigate(activity, data)
                }
            }
        }

    }
}
