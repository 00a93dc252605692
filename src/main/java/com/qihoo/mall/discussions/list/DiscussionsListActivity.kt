/*
 * Shows a product's discussions in a pull-to-refresh list with tag filtering and paging. The
 * presenter loads pages, and results arrive as DiscussionPage events on the default EventBus. Only
 * pages whose id matches productId are kept. onInit injects productId from the intent; initView
 * registers on the bus and wires refresh, tag selection and load-more to the presenter; initialize
 * starts the first refresh.
 */
package com.qihoo.mall.discussions.list

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.util.dpToPx
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.discussions.R
import com.qihoo.mall.discussions.model.DiscussionPage
import com.qihoo.mall.uikit.widget.recycler.DividerItemDecoration
import kotlinx.android.synthetic.main.discussions_list_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DiscussionsListActivity : CommonActivity() {
    companion object {
        const val KEY_PRODUCT_ID = "product_id"
    }
    /**
     * Built when the activity object is constructed, before any view exists; createPresenter
     * returns this same instance.
     */
    private val presenter = DiscussionsListController(this)
    @JvmField
    var productId: String? = null
    private lateinit var adapter: DiscussionAdapter
    override fun initialize() {
        super.initialize()
        discussionList.setIsLoadingMore(true)
        presenter.refresh()
    }

    override fun finishLoadingData() {
        super.finishLoadingData()
        discussionRefreshLayout?.finishRefresh()
        discussionList.setIsLoadingMore(false)
    }

    override fun showNetworkError() {
        super.showNetworkError()
        discussionRefreshLayout?.finishRefresh()
    }

    override fun getLayoutResId(): Int {
        return R.layout.discussions_list_layout
    }

    override fun unregisterBus() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onDiscussionsListLoaded(event: DiscussionPage) {
        // Results for another product are not meant for this screen
        if (event.id != productId) {
            return
        }
        finishLoadingData()
        if (!event.tags.isNullOrEmpty()) {
            adapter.updateTags(event.tags)
        }
        if (event.hasMore) {
            adapter.clearItems()
        }
        adapter.addItems(event.discussions, false)
        // This flag gates the load-more listener set in initView: presenter.loadMore runs only
        // while adapter.isLoadingMore() is true.
        adapter.setLoadingMore(event.loaded)
        // If the adapter is still empty after this page is added, the network-error state is
        // shown, which also stops the refresh indicator.
        if (adapter.isEmpty()) {
            showNetworkError()
        }
    }

    override fun onInit(savedInstanceState: Bundle?) {
        // Must run before the presenter starts its loader with productId, and before register so
        // productId holds the intent extra before any DiscussionPage event is filtered against it.
        ARouter.getInstance().inject(this)
    }

    override fun initView() {
        super.initView()
        EventBus.getDefault().register(this)
        setTitle(R.string.discussions_list_title)
        setActionBarIconRes(R.drawable.action_bar_back)
        discussionRefreshLayout.setOnRefreshListener {
            presenter.refresh()
        }
        // The adapter is lateinit and assigned only here; the event handler and the load-more
        // listener both use it.
        adapter = DiscussionAdapter(this)
        adapter.setOnTagSelectedListener { tag ->
            presenter.selectTag(tag)
        }
        discussionList.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(context, 1, 0, dpToPx(10)))
            // The qualified this is needed because, inside apply, a bare adapter would refer to
            // the list's own adapter property.
            adapter = this@DiscussionsListActivity.adapter
            setOnLoadMoreListener({
                if (this@DiscussionsListActivity.adapter.isLoadingMore()) {
                    presenter.loadMore()
                }
            })
        }
        discussionList.setIsLoadingMore(true)
    }

    /**
     * Hands the base class the field instance, so both drive the same controller.
     */
    override fun createPresenter(): BasePresenter<DiscussionsListActivity, DiscussionListPresenter> {
        return presenter
    }
}
