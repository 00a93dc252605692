/*
 * Shows the user's share-reward earnings screen and drives a chained load: the reward summary
 * loads first, its success triggers page 1 of the friend share records, and an empty record list
 * swaps in the empty layout and loads page 1 of shareable reward items instead. All requests go
 * through MyShareRewardPresenter, which calls back into the public on…Loaded and show…Error
 * methods. Those methods update the adapters, show one of two SmartRefreshLayouts and stop the
 * refresh spinners. Pulling either layout restarts the chain from the summary, and scrolling near
 * the bottom of either scroll view requests the next page of its list. The loaders set the page
 * counters and loading flags, and the callbacks must clear them.
 */
package com.qihoo.mall.reward

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.dpToPx
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.dialog.reward.ShareRewardTipsDialog
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IShare
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.data.reward.ShareRewardItem
import com.qihoo.mall.reward.adapter.ShareRecordAdapter
import com.qihoo.mall.reward.adapter.ShareRewardAdapter
import com.qihoo.mall.reward.entity.MyReward
import com.qihoo.mall.reward.entity.ShareRecordItem
import com.qihoo.mall.reward.entity.ShareRecordList
import com.qihoo.mall.reward.entity.ShareRewardConfig
import com.qihoo.mall.reward.entity.ShareRewardList
import com.qihoo.mall.uikit.widget.recycler.DividerItemDecoration
import com.qihoo.mall.uikit.widget.scrollview.ListenableScrollView
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshContent
import com.qihoo.mall.uikit.widget.smartrefresh.listener.StartListener
import com.qihoo.frame.presenter.BasePresenter
import org.json.JSONObject

class MyShareRewardActivity : CommonActivity() {

    /**
     * Created with the activity so that createPresenter can hand back this same instance; every
     * load below goes through it.
     */
    private var presenter: MyShareRewardPresenter = MyShareRewardPresenter(this)
    /**
     * Page counters are 1-based. The loading flags mark next-page requests in flight; a record
     * reset made meanwhile waits for that response.
     */
    private var recordPage = 1
    private var recordLoading = false
    private var recordResetPending = false
    private var rewardPage = 1
    /**
     * The reward flag has no pending-reset partner, so a reward reset runs at once even while a
     * next reward page is in flight.
     */
    private var rewardLoading = false
    private lateinit var shareRewardFriendsRecordAdapter: ShareRecordAdapter
    private lateinit var shareRewardItemListAdapter: ShareRewardAdapter

    /**
     * Ends the refresh animation on both layouts, because a refresh can start from whichever one
     * is visible and the result callbacks do not know which.
     */
    private fun stopRefreshing() {
        findViewById<SmartRefreshLayout>(R.id.recordListRefreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.emptyRefreshLayout).finishRefresh()
    }

    /**
     * Page 1 replaces the adapter contents and later pages append; rewardPage already holds the
     * page of this response, since loadRewardPage sets it before the request.
     */
    private fun showRewardItems(dataList: Array<ShareRewardItem>?) {
        if(rewardPage == 1) {
            shareRewardItemListAdapter.reset(false)
        }
        shareRewardItemListAdapter.addItems(dataList)
    }

    /**
     * Same rule as showRewardItems, keyed on recordPage: page 1 clears the list, later pages
     * append.
     */
    private fun showRecordItems(dataList: Array<ShareRecordItem>?) {
        if(recordPage == 1) {
            shareRewardFriendsRecordAdapter.clearItems()
        }
        shareRewardFriendsRecordAdapter.addItems(dataList)
    }

    /**
     * Fills the summary header: total is shown as given, and pending is formatted into the
     * reward_my_share_reward_pending_new string resource.
     */
    private fun bindMyReward(item: MyReward) {
        findViewById<TextView>(R.id.myShareRewardNumber).text = item.total
        findViewById<TextView>(R.id.myShareRewardLateNumber).text = String.format(getString(R.string.reward_my_share_reward_pending_new), item.pending)
    }

    private fun reloadMyReward() {
        presenter.loadMyReward()
    }

    /**
     * A reset sets page 1 without setting the flag, and waits while a next-page load is in
     * flight. A next-page load advances the
     * counter before the request. The flag is cleared in onRecordListLoaded or
     * showRecordListError.
     */
    private fun loadRecordPage(resetPage: Boolean) {
        // A next-page request while one is in flight is dropped, so repeated scroll events near
        // the bottom send at most one request.
        if(!resetPage && recordLoading) {
            return
        }
        // Example: page 3 is loading and a pull-to-refresh reaches here; the flag is set, and
        // onRecordListLoaded or showRecordListError later discards the page 3 response and calls
        // this again with a reset.
        if(resetPage && recordLoading) {
            recordResetPending = true
            return
        }
        if(resetPage) {
            recordPage = 1
        } else {
            recordLoading = true
            recordPage ++
        }
        presenter.loadShareRecords(recordPage.toString())
    }

    /**
     * Same shape as loadRecordPage but without deferral: a reset while a next page is loading is
     * sent immediately, and both responses reach onRewardListLoaded.
     */
    private fun loadRewardPage(resetPage: Boolean) {
        if(!resetPage && rewardLoading) {
            return
        }
        if(resetPage) {
            rewardPage = 1
        } else {
            rewardLoading = true
            rewardPage ++
        }
        presenter.loadShareRewards(rewardPage.toString())
    }

    /**
     * Both refresh layouts call reloadMyReward, so a pull on either one restarts the whole
     * summary, records, rewards chain rather than reloading only the visible list.
     */
    private fun initViews() {
        setActionBarTitle("我的收益")
        setActionBarIconRes(R.drawable.action_bar_back)
        findViewById<SmartRefreshLayout>(R.id.recordListRefreshLayout).setOnStartListener(object: StartListener {
            override fun onLayoutStart(refreshLayout: RefreshContent) {
                reloadMyReward()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.emptyRefreshLayout).setOnStartListener(object: StartListener {
            override fun onLayoutStart(refreshLayout: RefreshContent) {
                reloadMyReward()
            }
        })
        // Load the next page when scrolled within 500px of the bottom
        findViewById<ListenableScrollView>(R.id.myShareRecordListScrollView).setOnScrollChangedListener { _, _, _, _ ->
            if(findViewById<ListenableScrollView>(R.id.myShareRecordListScrollView).scrollY >= findViewById<ListenableScrollView>(R.id.myShareRecordListScrollView).getChildAt(0).measuredHeight - findViewById<ListenableScrollView>(R.id.myShareRecordListScrollView).height - 500) {
                // Example: content 3000px tall in a 1200px view triggers at scrollY of 1300 or
                // more, the last 500px of the 1800px scroll range; every scroll event past that
                // point calls in, and the loading flag drops the duplicates.
                loadRecordPage(false)
            }
        }
        // 设置Adapter
        shareRewardFriendsRecordAdapter =
            ShareRecordAdapter(this)
        findViewById<RecyclerView>(R.id.myShareRewardFriendsRecordList).adapter = shareRewardFriendsRecordAdapter
        findViewById<RecyclerView>(R.id.myShareRewardFriendsRecordList).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false)
        // Nested scrolling is off so the list moves with the enclosing ListenableScrollView, whose
        // scroll listener does the paging.
        findViewById<RecyclerView>(R.id.myShareRewardFriendsRecordList).isNestedScrollingEnabled = false
        // Transparent 10dp dividers act as spacing between record rows.
        findViewById<RecyclerView>(R.id.myShareRewardFriendsRecordList).addItemDecoration(
            DividerItemDecoration(
                this,
                LinearLayoutManager.VERTICAL,
                Color.TRANSPARENT,
                dpToPx(10)
            )
        )

        findViewById<ListenableScrollView>(R.id.myShareRewardEmptyScrollView).setOnScrollChangedListener { _, _, _, _ ->
            if(findViewById<ListenableScrollView>(R.id.myShareRewardEmptyScrollView).scrollY >= findViewById<ListenableScrollView>(R.id.myShareRewardEmptyScrollView).getChildAt(0).measuredHeight - findViewById<ListenableScrollView>(R.id.myShareRewardEmptyScrollView).height - 500) {
                // Same 500px threshold as the record scroll view, applied to the empty-state view
                // that holds the reward item list.
                loadRewardPage(false)
            }
        }
        // 设置Reward
        shareRewardItemListAdapter =
            ShareRewardAdapter(this)
        shareRewardItemListAdapter.listener = object : ShareRewardAdapter.OnRewardActionListener {
            override fun onItemClick(position: Int) {
                val itemData = shareRewardItemListAdapter.getItem(position)
                val redirectUrl = itemData?.url
                // Items without a url do nothing on click; the others navigate through the
                // IRedirect service looked up via ARouter.
                if(redirectUrl.isNullOrEmpty()) {
                    return
                }
                itemData?.let {
                    ARouter.getInstance()
                        .navigation(IRedirect::class.java)
                        .navigate(this@MyShareRewardActivity, redirectUrl)
                }
            }

            override fun onActionClick(position: Int) {
                val itemData = shareRewardItemListAdapter.getItem(position)
                itemData?.let {
                    // The payload is a flat JSONObject handed to the IShare service; share_type is
                    // the same "1" for every item, and the other keys come from the item's share
                    // fields.
                    val shareObj = JSONObject()
                    shareObj.put("share_type", "1")
                    shareObj.put("share_url", it.url)
                    shareObj.put("share_title", it.shareTitle)
                    shareObj.put("share_text", it.shareContent)
                    shareObj.put("share_image", it.shareImage)
                    shareObj.put("share_info", it.info)
                    ARouter.getInstance().navigation(IShare::class.java)
                        .share(this@MyShareRewardActivity, shareObj)
                }
            }

            override fun onPointsClick(position: Int) {
                // Position is ignored: the explanation comes from the shared config and is shown
                // by showShareExplain once it loads.
                presenter.loadShareConfig()
            }
        }
        findViewById<RecyclerView>(R.id.shareRewardItemList).adapter = shareRewardItemListAdapter
        findViewById<RecyclerView>(R.id.shareRewardItemList).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false)
        findViewById<RecyclerView>(R.id.shareRewardItemList).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.shareRewardItemList).addItemDecoration(
            DividerItemDecoration(
                this,
                LinearLayoutManager.VERTICAL,
                ContextCompat.getColor(this, R.color.grey26),
                dpToPx(0.5f)
            )
        )
    }

    /**
     * Starts the chain; the record and reward lists load only after the summary succeeds.
     */
    private fun initData() {
        reloadMyReward()
    }

    /**
     * A null payload on success is treated like a failure; only a non-null summary goes on to
     * reset the record list, so records never load without a summary.
     */
    fun onMyRewardLoaded(myReward: MyReward?) {
        if(myReward == null) {
            // 请求数据失败
            stopRefreshing()
            showNetworkError()
        } else {
            bindMyReward(myReward)
            loadRecordPage(true)
        }
    }

    fun onRecordListLoaded(recordList: ShareRecordList?) {
        // A reset arrived while this page was loading: this response is dropped and page 1 is
        // requested instead, so rows from the old page never reach the adapter.
        if(recordResetPending) {
            recordResetPending = false
            recordLoading = false
            loadRecordPage(true)
            return
        }
        stopRefreshing()
        recordLoading = false
        if (recordList == null) {
            // A null result on a later page keeps the rows already shown; only page 1 replaces the
            // screen with the network error.
            if(recordPage == 1) {
                // 请求数据失败
                showNetworkError()
            }
        } else {
            showRecordItems(recordList.datas?.toTypedArray())
            // Emptiness is judged on the whole adapter, not this page, so an empty page 4 after
            // three full pages still shows the record layout.
            if(shareRewardFriendsRecordAdapter.itemCount > 0) {
                finishLoadingData()
                findViewById<SmartRefreshLayout>(R.id.recordListRefreshLayout).visibility = View.VISIBLE
                findViewById<SmartRefreshLayout>(R.id.emptyRefreshLayout).visibility = View.GONE
            } else {
                findViewById<SmartRefreshLayout>(R.id.recordListRefreshLayout).visibility = View.GONE
                findViewById<SmartRefreshLayout>(R.id.emptyRefreshLayout).visibility = View.VISIBLE
                // No records at all: the empty layout is shown and filled with page 1 of shareable
                // rewards.
                loadRewardPage(true)
            }
        }
    }

    fun showShareExplain(config: ShareRewardConfig?) {
        if(null == config) {
            toastShort("获取分享收益提示信息出错，请稍候再试！")
        } else {
            // A config without explain text still opens the dialog, with an empty body.
            val explainText = config.explain ?: ""
            ShareRewardTipsDialog(this, explainText).show()
        }
    }

    fun onRewardListLoaded(rewardList: ShareRewardList?) {
        // The flag and finishLoadingData are cleared before the result is checked, so a null or
        // empty response also ends the loading state.
        rewardLoading = false
        finishLoadingData()
        // An empty items list counts as failure; on page 1 it goes through showRewardListError for
        // the full network error, while an empty later page changes nothing.
        if (rewardList == null || rewardList.items.isNullOrEmpty()) {
            if(rewardPage == 1) {
                showRewardListError("获取数据失败")
            }
        } else {
            showRewardItems(rewardList.items.toTypedArray())
            stopRefreshing()
        }
    }

    /**
     * A summary failure ends the chain, so neither list is requested; the toast appears only when
     * a message is given.
     */
    fun showMyRewardError(errorMsg: String?) {
        stopRefreshing()
        showNetworkError()
         errorMsg?.let {
            toastShort(errorMsg)
         }
    }

    fun showRecordListError(errorMsg: String?) {
        // Same deferred-reset handling as onRecordListLoaded: the failed page is ignored and page
        // 1 is requested instead.
        if(recordResetPending) {
            recordResetPending = false
            recordLoading = false
            loadRecordPage(true)
            return
        }
        stopRefreshing()
        recordLoading = false
        if(recordPage == 1) {
            // 请求数据失败
            showNetworkError()
        } else {
            errorMsg?.let {
                toastShort(errorMsg)
            }
        }
    }

    /**
     * Called both by the presenter on HTTP failure and by onRewardListLoaded for an empty page 1;
     * the page check chooses between the full-screen error and a toast.
     */
    fun showRewardListError(errorMsg: String?) {
        stopRefreshing()
        rewardLoading = false
        if(rewardPage == 1) {
            showNetworkError()
        } else {
            errorMsg?.let {
                toastShort(errorMsg)
            }
        }
    }

    override fun onPageReady() {
        super.onPageReady()
        // initViews must run first, because it assigns the lateinit adapters that the load
        // callbacks use.
        initViews()
        initData()
    }

    fun initListener() {
    }

    override fun getLayoutResId(): Int {
        return R.layout.reward_my_share_reward_activity
    }

    /**
     * Requests the summary when the framework initializes the page; its response drives the same
     * chain as initData.
     */
    override fun initialize() {
        super.initialize()
        reloadMyReward()
    }

    /**
     * Returns the presenter built at field initialization rather than creating one, so the
     * framework and this activity share it.
     */
    override fun createPresenter(): BasePresenter<MyShareRewardActivity,ShareRewardRepository> {
        return presenter
    }
}
