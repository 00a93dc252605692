/*
 * Shows the timed-rush hall as tabs over a ViewPager, with one RushHallFragment per rush returned
 * by the hall request. onPageReady registers for EventBus, reads an item id from the intent, sets
 * up the views and adapter, and then posts the hall request. Its result builds the tabs and
 * selects the active one, and the item id goes only into the active tab's fragment arguments. A
 * LogoutEvent clears the id and starts a home request; the active rush in that response supplies a
 * new default item id before the hall request runs again.
 */
package com.qihoo.mall.rush

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.event.LogoutEvent
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.rush.DailyRush
import com.qihoo.mall.rush.adapter.TabPagerAdapter
import com.qihoo.mall.uikit.widget.smarttablayout.SmartTabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RushHallActivity : CommonActivity() {

    /**
     * Built in initViews, which onPageReady runs before fetchRushHall, so it exists by the time
     * showRushTabs runs.
     */
    private lateinit var tabAdapter: TabPagerAdapter

    /**
     * Item to preselect in the active tab; null when the intent extra is absent, which
     * showRushTabs turns into an empty string.
     */
    private var itemId: String? = ""

    override fun createPresenter(): BasePresenter<*, *>? {
        return null
    }

    override fun getLayoutResId(): Int {
        return R.layout.rush_hall_activity
    }

    override fun onPageReady() {
        super.onPageReady()
        EventBus.getDefault().register(this)
        parseIntent()
        initViews()
        fetchRushHall()
    }

    fun initListener() {
    }

    override fun onForward() {
        super.onForward()
        ARouter.getInstance().navigation(IRedirect::class.java).navigate(this, RushUrls.rushRule)
    }

    override fun unregisterBus() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventAddressUpdate(event: LogoutEvent) {
        itemId = ""
        refetchRushHall()
    }

    private fun fetchRushHall() {
        // Both headers are sent empty, so the hall request is not narrowed to a tab or item;
        // itemId is applied only afterwards, in showRushTabs.
        SimpleRequest.Builder<DailyRush>(this, DailyRush::class.java).setCallback(object : ResponseCallback<DailyRush> {
            override fun onSuccess(data: SimpleResult<DailyRush>) {
                finishLoadingData()
                showRushTabs(data.data)
            }

            override fun onError(error: HttpError) {
                finishLoadingData()
                // A positive error code with a non-blank message toasts the server's message; any
                // other case, such as code 0 or a blank message, toasts the fixed network-error
                // text.
                val text = if (error.errorCode > 0 && !error.message.isNullOrBlank()) {
                    error.message
                } else {
                    "网络连接异常，请稍后重试"
                }
                if (text != null) {
                    toastShort(text)
                }
            }

        }).setUrl(RushUrls.hall).addHeader("id", "").addHeader("item_id", "").buildPost()
    }

    /**
     * Same request shape as fetchRushHall but against the home URL; its result goes to
     * selectDefaultItem instead of building tabs.
     */
    private fun refetchRushHall() {
        SimpleRequest.Builder<DailyRush>(this, DailyRush::class.java).setCallback(object : ResponseCallback<DailyRush> {
            override fun onSuccess(data: SimpleResult<DailyRush>) {
                finishLoadingData()
                selectDefaultItem(data.data)
            }

            override fun onError(error: HttpError) {
                finishLoadingData()
                val message = if (error.errorCode > 0 && !error.message.isNullOrBlank()) {
                    error.message
                } else {
                    "网络连接异常，请稍后重试"
                }
                if (message != null) {
                    toastShort(message)
                }
            }

        }).setUrl(RushUrls.home).addHeader("id", "").addHeader("item_id", "").buildPost()
    }

    /**
     * The extra takes precedence, and the data URI is read only when the extra is null or empty.
     * For example, path segments ["x", "42"] give itemId "42", while a single segment leaves the
     * extra's value in place.
     */
    private fun parseIntent() {
        val intent = intent
        if (intent != null) {
            itemId = intent.getStringExtra("item_id")
            if (TextUtils.isEmpty(itemId)) {
                val uri = intent.data
                if (uri != null) {
                    val pieces = uri.pathSegments
                    if (pieces != null && pieces.size >= 2) {
                        val itemType = pieces[0]
                        this.itemId = pieces[1]
                    }
                }
            }
        }
    }

    private fun initViews() {

        showEmptyState()
        setActionBarTitle("限时抢购")
        setActionBarIconRes(R.drawable.action_bar_back)
        setActionBarSubtitle("活动规则")

        tabAdapter = TabPagerAdapter(this, getSupportFragmentManager())

        var pagerView = findViewById<View>(R.id.rushViewPager) as ViewPager
        pagerView.offscreenPageLimit = 0
    }

    /**
     * Prepares the empty layout shown when there are no rushes: it sets the text and hides the
     * image and the action button.
     */
    private fun showEmptyState() {
        val ivEmptyView = getEmptyView()?.findViewById<ImageView>(R.id.ivEmpty)
        val tvEmptyView = getEmptyView()?.findViewById<TextView>(R.id.tvEmpty)
        val btnActionView = getEmptyView()?.findViewById<TextView>(R.id.btnAction)
        btnActionView?.visibility = View.VISIBLE
        tvEmptyView?.text = "暂无数据"
        ivEmptyView?.visibility = View.GONE
        btnActionView?.visibility = View.GONE
    }

    /**
     * Rebuilds every tab from scratch on each call. For example, rushes [A, B(active), C] give
     * three tabs and position 1, and only B's arguments carry itemId while the others get "". With
     * no active rush the pager opens at tab 0 and no fragment gets an item id.
     */
    fun showRushTabs(data: DailyRush?) {
        if (data != null && !data.rushes.isNullOrEmpty()) {
            val rushes = data.rushes

            findViewById<LinearLayout>(R.id.llContent).visibility = View.VISIBLE
            findViewById<View>(R.id.emptyLayout).visibility = View.GONE
            var position = 0
            tabAdapter.clear()
            for (i in rushes!!.indices) {
                val rush = rushes[i]
                var itemId = ""
                if (rush.active) {
                    itemId = this.itemId ?: ""
                    position = i
                }
                val title = rush.title + "\n" + rush.statusInfo
                tabAdapter.addTitle(title)
                val bundle = Bundle()
                bundle.putString("tab_id", rush.id)
                bundle.putString("item_id", itemId)
                val fragmentClass = RushHallFragment::class.java.getName()
                tabAdapter.addFragment(fragmentClass, bundle)
            }
            tabAdapter.notifyDataSetChanged()
            findViewById<ViewPager>(R.id.rushViewPager).adapter = tabAdapter
            findViewById<SmartTabLayout>(R.id.rushTabLayout).setViewPager(findViewById<ViewPager>(R.id.rushViewPager))
            findViewById<ViewPager>(R.id.rushViewPager).currentItem = position
        } else {
            findViewById<LinearLayout>(R.id.llContent).visibility = View.GONE
            findViewById<View>(R.id.emptyLayout).visibility = View.VISIBLE
        }
    }

    /**
     * Runs after the home request. Missing data, no active rush or an active rush without items
     * shows the empty layout and stops. Otherwise the first item of the first active rush becomes
     * itemId, and fetchRushHall rebuilds the tabs with it.
     */
    fun selectDefaultItem(data: DailyRush?) {
        if (data == null || data.rushes.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.llContent).visibility = View.GONE
            findViewById<View>(R.id.emptyLayout).visibility = View.VISIBLE
            return
        }
        // The return inside run leaves selectDefaultItem itself, not just the lambda.
        val activeRush = data.rushes?.firstOrNull { it.active } ?: run {
            findViewById<LinearLayout>(R.id.llContent).visibility = View.GONE
            findViewById<View>(R.id.emptyLayout).visibility = View.VISIBLE
            return
        }

        if (activeRush.content?.items.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.llContent).visibility = View.GONE
            findViewById<View>(R.id.emptyLayout).visibility = View.VISIBLE
            return
        }
        findViewById<LinearLayout>(R.id.llContent).visibility = View.VISIBLE
        findViewById<View>(R.id.emptyLayout).visibility = View.GONE
        itemId = activeRush.content?.items?.get(0)?.id.orEmpty()
        fetchRushHall()
    }

}
