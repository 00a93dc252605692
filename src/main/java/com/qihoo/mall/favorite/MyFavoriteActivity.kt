/*
 * Shows the user's favorite products in a paged, pull-to-refresh list with an empty-state view. It
 * deletes favorites either one at a time by long press or in bulk through an edit mode. A load
 * runs from loadPage through the presenter to showFavorites or handleLoadState, and both of those
 * can move the page counter back. A delete records adapter positions in selectedPositions before
 * the request, and refreshActionBar removes those rows once the server confirms.
 */
package com.qihoo.mall.favorite

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastResId
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.event.ExitEvent
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.ui.dialog.CommonDialog
import com.qihoo.mall.data.product.SimpleProductC
import com.qihoo.mall.favorite.adapter.ProductAdapter
import com.qihoo.mall.favorite.entity.FavoriteProductList
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshLayout
import com.qihoo.mall.uikit.widget.smartrefresh.listener.OnRefreshListener
import kotlinx.android.synthetic.main.favorite_activity_my.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException

class MyFavoriteActivity : CommonActivity(), View.OnClickListener {
    /**
     * Zero-based page index sent with each request. onLoadMore raises it before loading, and a
     * failed or empty later page lowers it again.
     */
    private var page = 0
    private lateinit var adapter: ProductAdapter
    /**
     * 0 is the normal list and 1 is edit mode with checkboxes and the bottom delete bar. Only
     * setEditMode changes it.
     */
    private var editMode = 0
    /**
     * Adapter positions waiting to be deleted. refreshActionBar removes these rows once the delete
     * request has succeeded.
     */
    private var selectedPositions: MutableList<Int> = ArrayList()
    private var presenter = FavoriteListPresenter(this)

    override fun createPresenter(): BasePresenter<MyFavoriteActivity, FavoriteApi> {
        return presenter
    }

    override fun onPageReady() {
        super.onPageReady()
        // Paired with unregisterBus, and lets ExitEvent trigger a reload.
        EventBus.getDefault().register(this)
        // initViews creates the lateinit adapter, so it must run before setupListeners, which
        // attaches listeners to that adapter.
        initViews()
        setupListeners()
        loadPage()
        // Reports a page view under the event name my_favorites to the statistics service looked
        // up through ARouter.
        ARouter.getInstance().navigation(IStatistics::class.java).onEvent(this, "my_favorites")
    }

    override fun getLayoutResId(): Int {
        return R.layout.favorite_activity_my
    }

    override fun initialize() {
        super.initialize()
        loadPage()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // btnAction is the empty-view button wired in initEmptyView, and it opens the entry
            // screen on tab 0.
            R.id.btnAction -> {
                ARouter.getInstance().build("/entry/bundle").withInt("tab", 0).navigation(this)
            }

            R.id.tvCancelAction -> {
                setEditMode(0, View.GONE)
            }

            R.id.tvDeleteAction -> {
                deleteSelectedItems()
            }
        }
    }

    private fun initViews() {
        setActionBarTitle("我的收藏")
        setActionBarIconRes(R.drawable.action_bar_back)
        setActionBarSubtitle("编辑")

        findViewById<View>(R.id.emptyLayout).visibility = View.GONE
        initEmptyView()
        val layoutManager = LinearLayoutManager(this)
        recycleView.layoutManager = layoutManager
        adapter = ProductAdapter(this)
        recycleView.adapter = adapter
        // Load-more advances the page only while the adapter reports more data, a flag that
        // showFavorites sets.
        recycleView.setOnLoadMoreListener(object : LoadMoreRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                if (adapter.isHasMore()) {
                    page++
                    loadPage()
                }
            }
        })
    }

    private fun loadPage() {
        // Marks loading before the request. handleLoadState(0) or (1) clears the flag again.
        recycleView.setIsLoadingMore(true)
        presenter.loadPage(page.toString())
    }

    private fun setupListeners() {
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh restarts from page 0, so showFavorites replaces the list instead of
                // appending to it.
                page = 0
                loadPage()
            }
        })
        // Counts checked rows by starting from the number of tracked positions and subtracting
        // each false flag. For example, flags {1:true, 3:false, 4:true} give 3 - 1 = 2 and a label
        // ending in (2), and a count of zero shows the plain label.
        adapter.setDeleteCountListener { cbFlagArray ->
            var count = cbFlagArray.size()
            val length = cbFlagArray.size()
            for (i in 0 until length) {
                val key = cbFlagArray.keyAt(i)
                if (!cbFlagArray.get(key)) count = count - 1
            }
            tvDeleteAction.text = if (count == 0) "删除" else String.format("删除(%d)", count)
        }
        ClickUtil.setSingleClickListener(tvCancelAction, this)
        ClickUtil.setSingleClickListener(tvDeleteAction, this)

        adapter.setOnItemClickListener { item, position ->
            if (item != null && item.itemId.isNotEmpty()) ARouter.getInstance().build("/product/product")
                .withString("id", item.itemId)
                .navigation(this@MyFavoriteActivity)
        }

        this.adapter.setOnItemLongClickListener(object : ProductAdapter.OnItemLongClickListener {
            override fun onItemLongClick(
                item: SimpleProductC,
                position: Int
            ): Boolean {
                if (item != null && item.itemId.isNotEmpty()) {
                    CommonDialog.CommonDialogBuilder(this@MyFavoriteActivity)
                        .setMessage(R.string.favorite_dialog_delete_info)
                        .setPositiveButton(
                            "确定",
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    // A single-item delete. The array holds just this id, and
                                    // selectedPositions is reset to this one position so
                                    // refreshActionBar removes exactly this row on success.
                                    val itemIds = JSONArray()
                                    try {
                                        itemIds.put(0, item.itemId)
                                    } catch (ex: JSONException) {
                                        ex.printStackTrace()
                                    }
                                    selectedPositions.clear()
                                    selectedPositions.add(position)
                                    presenter.deleteItems(itemIds.toString())
                                }
                            })
                        .setNegativeButton("取消", NoOpClickListener)
                        .show()
                }
                return false
            }
        })
    }

    private fun initEmptyView() {
        // getEmptyView may return null, so each lookup and setter here is null-safe.
        val emptyImageView = getEmptyView()?.findViewById<View>(R.id.ivEmpty) as ImageView?
        val emptyTextView = getEmptyView()?.findViewById<View>(R.id.tvEmpty) as TextView?
        val emptyButton = getEmptyView()?.findViewById<View>(R.id.btnAction) as TextView?
        emptyButton?.visibility = View.VISIBLE
        emptyTextView?.setText(R.string.favorite_empty_tip)
        emptyImageView?.setImageResource(R.drawable.favorite_empty_guide)
        emptyButton?.setText(R.string.favorite_goto_appointment)
        if (emptyButton != null) ClickUtil.setSingleClickListener(emptyButton, this)
    }

    fun showFavorites(data: FavoriteProductList?) {
        // Null data from a successful response is handled like a failed load.
        if (data == null) {
            handleLoadState(1)
            return
        }
        // Stops the load-more and refresh indicators before deciding what to show.
        handleLoadState(0)
        if (page == 0 && data.data.isNullOrEmpty()) { // 第一页直接判断有没有就行
            refreshLayout.visibility = View.GONE
            findViewById<View>(R.id.emptyLayout).visibility = View.VISIBLE
            resetTitle()
            return
        }
        // 非第一页  如果下一页数据为空不影响上一页填充
        refreshLayout.visibility = View.VISIBLE
        findViewById<View>(R.id.emptyLayout).visibility = View.GONE
        val datas = data.data
        // Page 0 replaces the list and expects more only when the page is full, so 10 rows set
        // hasMore and 7 rows clear it. Later pages append and leave hasMore on.
        if (datas != null && datas.isNotEmpty()) {
            if (page != 0) {
                adapter.addProducts(datas, true)
                adapter.setHasMore(true)
            } else {
                adapter.clearProducts(false)
                adapter.addProducts(datas, true)
                if (datas.size >= 10) {
                    adapter.setHasMore(true)
                } else {
                    adapter.setHasMore(false)
                }
            }
        } else {
            // An empty later page undoes the increment from onLoadMore and stops further
            // load-more, so page 3 returning nothing leaves page at 2.
            if (page > 0) {
                page--
                adapter.setHasMore(false)
            }
        }
    }

    override fun unregisterBus() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Reloads the current page on the main thread whenever an ExitEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUpdateCheckComplete(event: ExitEvent) {
        loadPage()
    }

    /**
     * State 0 is a finished load, 1 a failed load and 10 a failed delete. Any other value does
     * nothing.
     */
    fun handleLoadState(state: Int) {
        when (state) {
            0 -> {
                recycleView?.setIsLoadingMore(false)
                finishLoadingData()
                refreshLayout?.finishRefresh()
            }

            1 -> {
                recycleView?.setIsLoadingMore(false)
                resetTitle()
                refreshLayout?.finishRefresh()
                // A failed first page or refresh shows the network error view. A failed later page
                // steps page back so the next load-more asks for the same page again.
                if (page == 0) {
                    showNetworkError()
                } else if (page > 0) page--
            }

            10 -> {
                // Outside edit mode the pending positions are dropped, while in edit mode they are
                // left as they are. deleteSelectedItems rebuilds them before any new request.
                if (editMode == 0) {
                    selectedPositions.clear()
                }
                toastResId(R.string.favorite_delete_fail)
            }
        }
    }

    /**
     * Called once a delete request succeeds; a failed one goes to handleLoadState(10).
     */
    fun refreshActionBar() {
        // Each earlier removal shifts later rows up by one, so the i-th stored position is reduced
        // by i. Stored positions 2 and 5 remove row 2 and then row 4, which was row 5 before the
        // first removal, so this works while positions are stored in ascending order.
        var i = 0
        while (i < selectedPositions.size) {
            adapter.removeProduct(selectedPositions[i] - i)
            i++
        }
        if (selectedPositions.isNotEmpty()) selectedPositions.clear()
        // Leaving edit mode also clears the checkbox flags and hides the bottom bar.
        setEditMode(0, View.GONE)

        // resetTitle runs after setEditMode, so an emptied list ends with no subtitle instead of
        // the edit label.
        if (adapter.itemCount == 0) {
            resetTitle()
            refreshLayout.visibility = View.GONE
            findViewById<View>(R.id.emptyLayout).visibility = View.VISIBLE
        }
    }

    private fun deleteSelectedItems() {
        // Rebuilds the pending list from the adapter's checkbox flags, and index advances only for
        // checked rows. Flags {0:true, 2:false, 3:true} give positions [0, 3] and a two-element id
        // array with no gaps.
        selectedPositions.clear()
        var index = 0
        val itemIds = JSONArray()
        val cbFlagArray = adapter.getSelectedItems()
        for (i in 0 until cbFlagArray.size()) {
            val k = cbFlagArray.keyAt(i)
            val value = cbFlagArray[k]
            if (value) {
                selectedPositions.add(k)
                val productId: String? = adapter.getProductId(k)
                try {
                    itemIds.put(index++, productId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        // With nothing checked, no request is sent and edit mode stays open.
        if (itemIds.length() > 0) presenter.deleteItems(itemIds.toString())
    }

    /**
     * Toggles between edit mode, with the bottom bar shown, and normal mode, with it hidden.
     */
    override fun onForward() {
        if (editMode == 0) setEditMode(
            1,
            View.VISIBLE
        ) else setEditMode(0, View.GONE)
    }

    private fun resetTitle() {
        setActionBarSubtitle("")
    }

    /**
     * Every mode switch clears the checkbox flags and redraws all rows, so checkboxes appear or
     * disappear together and start unchecked.
     */
    private fun setEditMode(mode: Int, visibility: Int) {
        editMode = mode
        setActionBarSubtitle(if ((mode == 0)) "编辑" else "完成")
        adapter.setManageMode(mode)
        val cbFlagArray = adapter.getSelectedItems()
        if (cbFlagArray.size() > 0) cbFlagArray.clear()
        adapter.notifyDataSetChanged()
        llBottomLayout.visibility = visibility
    }

    companion object
}
