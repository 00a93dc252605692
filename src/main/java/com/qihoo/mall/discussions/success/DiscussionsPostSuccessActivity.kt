/*
 * Screen shown after a discussion is posted, listing suggested products in a two-column staggered
 * grid that SuccessPresenter loads. Results arrive as DiscussionProductList events on the default
 * EventBus. onSuggestProductLoaded accepts only events whose id equals this instance's requestId,
 * so results sent for other screens are ignored. Registration in initView is undone in
 * unregisterBus.
 */
package com.qihoo.mall.discussions.success

import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.util.DensityUtil2
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.decoration.StaggeredSpacingDecoration
import com.qihoo.mall.discussions.R
import com.qihoo.mall.discussions.model.DiscussionProductList
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DiscussionsPostSuccessActivity : CommonActivity() {
    private lateinit var adapter: SuggestProductAdapter
    /**
     * A millisecond timestamp string fixed when the activity is constructed; it is the key that
     * the presenter stamps on every result.
     */
    private val requestId = System.currentTimeMillis().toString()
    /**
     * Built during construction; SuccessPresenter reads getRequestId only when it first creates
     * its model.
     */
    private val presenter = SuccessPresenter(this)

    override fun initView() {
        super.initView()
        EventBus.getDefault().register(this)
        setTitle(R.string.discussions_editor_title)
        // 设置返回按钮图标
        setActionBarIconRes(R.drawable.action_bar_back)

        adapter = SuggestProductAdapter(this)
        findViewById<LoadMoreRecyclerView>(R.id.suggestProducts).apply {
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            addItemDecoration(StaggeredSpacingDecoration(DensityUtil2.dpToPx(10)))
            adapter = this@DiscussionsPostSuccessActivity.adapter
            // More data is requested only while the adapter is in its loading-more state, which
            // each result sets from bundle.expanded.
            setOnLoadMoreListener {
                if (this@DiscussionsPostSuccessActivity.adapter.isLoadingMore()) {
                    presenter.loadMore()
                }
            }
            setIsLoadingMore(true)
        }
    }

    override fun unregisterBus() {
        EventBus.getDefault().unregister(this)
    }

    override fun createPresenter(): BasePresenter<DiscussionsPostSuccessActivity, SuggestPresenter> {
        return presenter
    }

    override fun getLayoutResId(): Int {
        return R.layout.discussions_post_success_layout
    }

    override fun initialize() {
        super.initialize()
        findViewById<LoadMoreRecyclerView>(R.id.suggestProducts).setIsLoadingMore(true)
        presenter.refresh()
    }

    @Subscribe
    fun onSuggestProductLoaded(bundle: DiscussionProductList) {
        if (bundle.id != requestId) return
        // On a reset result, an empty or null product list shows the network error state and
        // anything else finishes loading; the old items are cleared in both cases before the new
        // ones are added.
        if (bundle.reset) {
            if (bundle.products.isNullOrEmpty()) {
                showNetworkError()
            } else {
                finishLoadingData()
            }
            adapter.clearItems()
        }
        adapter.addItems(bundle.products, false)
        adapter.setLoadingMore(bundle.expanded)
        // Clears the list's loading indicator once any accepted result has been applied.
        findViewById<LoadMoreRecyclerView>(R.id.suggestProducts).setIsLoadingMore(false)

    }

    /**
     * @return identifier that marks the suggestion results loaded for this screen
     */
    fun getRequestId(): String {
        return requestId
    }
}
