/*
 * Runs the shopping-cart screen: it loads the cart through TrolleyPresenter, shows the goods or an
 * empty state with suggestions, and sends each cart change to the server with SimpleRequest. Every
 * successful cart request posts a TrolleyResultItem on EventBus, and onTrolleyLoaded passes it to
 * renderResult, which rebuilds the adapter, the select-all boxes, the bottom buttons and the
 * price. editMode is shared by most methods and switches between normal mode, where selections are
 * synced to the server and checkout is possible, and edit mode, where selections only mark goods
 * to delete or move to favorites. initViews registers for events and reads the arguments, setUp
 * builds the views before the first load, and tearDown unregisters. Checkout goes through
 * OrderManager, and requestTag filters the order events that come back.
 */
package com.qihoo.mall.trolley

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.frame.utils.util.triggerLastTime
import com.qihoo.mall.common.CommonFragment
import com.qihoo.mall.common.event.ReloadEvent
import com.qihoo.mall.common.event.ToggleEvent
import com.qihoo.mall.common.event.TrolleyItemParams
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.common.ui.dialog.CommonAlertDialog
import com.qihoo.mall.common.ui.notice.NoticeBar
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.data.notice.Notice
import com.qihoo.mall.data.trolley.Promotion
import com.qihoo.mall.data.trolley.TrolleyItem
import com.qihoo.mall.data.trolley.TrolleyResult
import com.qihoo.mall.ordermanager.OrderManager
import com.qihoo.mall.ordermanager.error.OrderErrorDetail
import com.qihoo.mall.ordermanager.error.OrderErrorInfo
import com.qihoo.mall.trolley.result.BooleanItem
import com.qihoo.mall.trolley.result.SuggestItem
import com.qihoo.mall.trolley.result.TrolleyResultItem
import com.qihoo.mall.trolley.refresh.TrolleyRefreshHeader
import com.qihoo.mall.uikit.widget.smartrefresh.constant.RefreshState

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Ignores repeated clicks within [time] milliseconds; checkable views always pass.
 */
private inline fun <T : View> T.clickWithTrigger(time: Long = 800, crossinline block: (T) -> Unit) {
    // Compares the current time with the triggerLastTime timestamp, which each accepted click
    // overwrites. With the default 800 ms, a click 500 ms after the last accepted one is dropped,
    // and one 900 ms later runs block and moves the timestamp forward. Checkable views skip the
    // time check, so every toggle gets through.
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - triggerLastTime > time || this is Checkable) {
            triggerLastTime = currentTimeMillis
            block(this)
        }
    }
}

/**
 * Implements TrolleyAdapter.OnTrolleyListener, so row actions (selection, count, delete, move to
 * favorites, invalid-item actions) come back here and become server requests or UI updates.
 */
class TrolleyFragment : CommonFragment(), TrolleyAdapter.OnTrolleyListener {

    companion object {
        /**
         * Stores from in the arguments Bundle under ARGS_FROM, and initViews reads it back into
         * the from field.
         */
        fun newInstance(from: Int): TrolleyFragment {
            return TrolleyFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARGS_FROM, from)
                }
            }
        }

        private const val ARGS_FROM = "from"
    }

    /**
     * Read from the arguments in initViews. A value of 1 shows the back arrow, and the go-shopping
     * button then also leaves this screen. Any other value hides the arrow.
     */
    @JvmField
    var from = 0

    private var loadMoreEnabled: Boolean = false

    private var refreshEnabled: Boolean = false

    /**
     * Built with this fragment at construction time. getPresenter returns the same instance, and
     * loadTrolley, loadSuggest and onLoginStateChanged call it.
     */
    private val trolleyPresenter = TrolleyPresenter(this)

    /**
     * A millisecond timestamp captured when this fragment instance is created. It is passed to
     * OrderManager.checkCartForOrder, and both order-event handlers ignore events whose ex
     * differs, so an instance reacts only to its own checkout.
     */
    private val requestTag = System.currentTimeMillis().toString()

    /**
     * Created in initTrolleyView, so it is null before the views are built; every use goes through
     * a safe call.
     */
    private var suggestAdapter: SuggestAdapter? = null

    private var goodsAdapter: TrolleyAdapter? = null

    /**
     * 0 is normal mode and 1 is edit mode. It is written only by showNormalState, showEditState,
     * showEmptyState and the normal select-all listener, and read by the edit button,
     * addItemNumber, selectItemRemote, bindGoods and renderResult.
     */
    private var editMode = 0

    /**
     * Set by onEditAllSelectedChanged just before it unchecks the edit select-all box. The box's
     * listener then consumes the flag instead of clearing every item's edit mark.
     * updateSelectAllBoxes resets it each time it reattaches the listener.
     */
    private var overrideChecked = false

    /**
     * A snapshot of the edit-mode marks, taken by addItemNumber before a count request. bindGoods
     * applies it to the rebuilt list and then empties it, so the marks survive the reload that the
     * response triggers.
     */
    private var deleteItems: MutableList<TrolleyItem>? = null

    override fun getPresenter(): BasePresenter<TrolleyFragment, TrolleyRepository> {
        return trolleyPresenter
    }

    override fun getStatisticsPageName(): String = "trolley"

    /**
     * Statistics mode is 0 when from is 0 and 1 for any other value.
     */
    override fun getStatisticsMode(): Int = if (from == 0) 0 else 1

    override fun isStatusBarRequired(): Boolean {
        return true
    }

    override fun hasStatusBarTint(): Boolean {
        return refreshEnabled
    }

    override fun isDarkIconMode(): Boolean = loadMoreEnabled

    override fun getLayoutResId(): Int = R.layout.trolley_fragment_layout

    /**
     * Posts BooleanItem(false) when the page is hidden, and onVisible posts BooleanItem(true).
     * Other EventBus subscribers can track from this whether the cart is on screen.
     */
    override fun onInvisible() {
        super.onInvisible()
        EventBus.getDefault().post(BooleanItem(false))
    }

    override fun onVisible() {
        super.onVisible()
        EventBus.getDefault().post(BooleanItem(true))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initialize() {
        super.initialize()
        initTrolleyView()
    }

    /**
     * initialize runs before loadTrolley because the view setup needs requireView and the adapters
     * must exist before any result is bound.
     */
    override fun setUp() {
        super.setUp()
        initialize()
        loadTrolley()
    }

    /**
     * Wires pull-to-refresh to loadTrolley, creates both adapters with their layout managers, and
     * attaches every button handler through clickWithTrigger.
     */
    private fun initTrolleyView() {
        initToolbar()
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.trolleyRefreshLayout)
        refreshLayout.setOnRefreshListener { loadTrolley() }
        val shopping = requireView().findViewById<Button>(R.id.trolleyShopping)
        shopping.clickWithTrigger {
            // Opens the entry screen on tab 0. When the cart was opened with from == 1, it also
            // closes itself through onBack.
            ARouter.getInstance().build("/entry/bundle").withInt("tab", 0).navigation(context)
            if (from == 1) {
                onBack()
            }
        }
        suggestAdapter = SuggestAdapter(context!!)
        val rvRecommend = requireView().findViewById<RecyclerView>(R.id.trolleySuggestList)
        // Nested scrolling is turned off on both lists, so neither RecyclerView takes part in
        // nested scrolling with its parent.
        rvRecommend.isNestedScrollingEnabled = false

        // Suggestions are laid out in a two-column vertical staggered grid.
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rvRecommend.layoutManager = manager
        rvRecommend.adapter = suggestAdapter
        goodsAdapter = TrolleyAdapter(activity!!)
        goodsAdapter?.setListener(this)
        val rvList = requireView().findViewById<RecyclerView>(R.id.trolleyGoodsList)
        rvList.isNestedScrollingEnabled = false
        rvList.layoutManager = LinearLayoutManager(rvList.context)
        rvList.adapter = goodsAdapter
        val selectAll = requireView().findViewById<LinearLayout>(R.id.trolleySelectAll)
        selectAll.clickWithTrigger {
            // The row click only flips the checkbox. The real work runs in the checkbox change
            // listener that updateSelectAllBoxes installs, because setting isChecked to a new
            // value fires that listener.
            requireView().findViewById<CheckBox>(R.id.trolleySelectAllCheckBox).isChecked = !requireView().findViewById<CheckBox>(R.id.trolleySelectAllCheckBox).isChecked
        }
        val selectAllEdit = requireView().findViewById<LinearLayout>(R.id.trolleySelectAllEdit)
        selectAllEdit.clickWithTrigger {
            requireView().findViewById<CheckBox>(R.id.trolleySelectAllCheckBoxEdit).isChecked = !requireView().findViewById<CheckBox>(R.id.trolleySelectAllCheckBoxEdit).isChecked
        }
        val checkout = requireView().findViewById<TextView>(R.id.trolleyCheckout)
        checkout.clickWithTrigger {
            // The click is ignored while the refresh layout is in any state other than None, so
            // checkout cannot start from a list that is being reloaded.
            if (requireView().findViewById<SmartRefreshLayout>(R.id.trolleyRefreshLayout).state != RefreshState.None) {
                return@clickWithTrigger
            }
            if (goodsAdapter?.selectedItems.isNullOrEmpty()) {
                toastShort("您还没有选择商品")
            } else {
                // onCheckOrderError and onCheckOrderSuccess accept only order events whose ex
                // equals this requestTag.
                OrderManager.checkCartForOrder(requireActivity(), null, requestTag)
            }
        }
        val delete = requireView().findViewById<TextView>(R.id.trolleyDelete)
        delete.clickWithTrigger {
            onClickDelete(it)
        }
        val moveToFavorite = requireView().findViewById<TextView>(R.id.trolleyMoveToFavorite)
        moveToFavorite.clickWithTrigger {
            onClickMove()
        }
    }

    /**
     * Uses the same refresh-state guard as checkout. An empty edit selection shows a toast.
     * Otherwise a confirmation dialog opens, and its callback runs deleteSelected.
     */
    private fun onClickDelete(view: View) {
        if (requireView().findViewById<SmartRefreshLayout>(R.id.trolleyRefreshLayout).state != RefreshState.None) {
            return
        }
        if (goodsAdapter?.selectedEditItems.isNullOrEmpty()) {
            toastShort("您还没有选择商品")
        } else {
            CommonAlertDialog(view.context)
                    .setMessage(R.string.trolley_remove_goods_dialog_message)
                    .setRightButton(R.string.trolley_remove_goods_dialog_ok)
                    .setLeftButton(R.string.trolley_remove_goods_dialog_cancel, 1)
                    .setCallbacks({ deleteSelected() })
                    .show()
        }
    }

    /**
     * Same guard and empty-selection toast as onClickDelete, but without a confirmation dialog: it
     * sends the move-to-favorites request directly.
     */
    private fun onClickMove() {
        if (requireView().findViewById<SmartRefreshLayout>(R.id.trolleyRefreshLayout).state != RefreshState.None) {
            return
        }
        if (goodsAdapter?.selectedEditItems.isNullOrEmpty()) {
            toastShort("您还没有选择商品")
        } else {
            deleteSelectedWithFavor()
        }
    }

    /**
     * Calls finishLoadingData first, which also stops any running refresh. It then sets up the
     * back arrow from from, sets the title, and starts the edit button in state 0.
     */
    private fun initToolbar() {
        finishLoadingData()
        if (from == 1) {
            requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivBack).clickWithTrigger {
                activity?.finish()
            }
        } else {
            requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.tvTitle).text = "购物车"
        setEditButtonState(0)

        requireView().findViewById<TextView>(R.id.tvEdit).clickWithTrigger {
            // From mode 1, leaving edit mode clears every edit mark and unchecks the edit
            // select-all box before the adapter switches back to normal rows. Unchecking the box
            // also fires its listener.
            when (editMode) {
                0 -> {
                    showEditState()
                    goodsAdapter?.setNormalMode(false)
                }
                1 -> {
                    showNormalState()
                    goodsAdapter?.setAllSelectedEdit(false)
                    requireView().findViewById<CheckBox>(R.id.trolleySelectAllCheckBoxEdit).isChecked = false
                    goodsAdapter?.setNormalMode(true)
                }
            }
        }
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.trolleyRefreshLayout)
        // Replaces the refresh layout's default pull header with TrolleyRefreshHeader.
        refreshLayout.setRefreshHeader(TrolleyRefreshHeader(refreshLayout, context!!))
    }

    /**
     * Also finishes the refresh, so the pull indicator stops when loading fails.
     */
    override fun showNetworkError() {
        super.showNetworkError()
        requireView().findViewById<SmartRefreshLayout>(R.id.trolleyRefreshLayout).finishRefresh()
    }

    /**
     * Also finishes the refresh, so the pull indicator stops once data is shown.
     */
    override fun finishLoadingData() {
        super.finishLoadingData()
        requireView().findViewById<SmartRefreshLayout>(R.id.trolleyRefreshLayout).finishRefresh()
    }

    /**
     * The single reload entry point, used by pull-to-refresh, ReloadEvent and order errors.
     */
    private fun loadTrolley() {
        trolleyPresenter.loadTrolley(context)
    }

    /**
     * Posts edit=delete with the adapter's selectedEditJson as items, or an empty string when the
     * adapter is missing. On success it posts TrolleyResultItem, which onTrolleyLoaded hands to
     * renderResult, and every cart request in this class ends the same way. On failure it only
     * shows the network-error toast.
     */
    private fun deleteSelected() {
        SimpleRequest.Builder<TrolleyResult>(context, TrolleyResult::class.java, null)
                .setUrl(TrolleyUrls.editCart)
                .addHeader("edit", "delete")
                .addHeader("items", goodsAdapter?.selectedEditJson ?: "")
                .setLoadingEnabled(true)
                .setCallback(object : ResponseCallback<TrolleyResult> {
                    override fun onError(error: HttpError) {
                        toastShort(R.string.network_error)
                    }

                    override fun onSuccess(response: SimpleResult<TrolleyResult>) {
                        EventBus.getDefault().post(TrolleyResultItem(response.data))
                    }
                })
                .buildPost()
    }

    /**
     * Identical to deleteSelected except for edit=delete_with_favor.
     */
    private fun deleteSelectedWithFavor() {
        SimpleRequest.Builder<TrolleyResult>(context, TrolleyResult::class.java, null)
                .setUrl(TrolleyUrls.editCart)
                .addHeader("edit", "delete_with_favor")
                .addHeader("items", goodsAdapter?.selectedEditJson ?: "")
                .setLoadingEnabled(true)
                .setCallback(object : ResponseCallback<TrolleyResult> {
                    override fun onError(error: HttpError) {
                        toastShort(R.string.network_error)
                    }

                    override fun onSuccess(response: SimpleResult<TrolleyResult>) {
                        EventBus.getDefault().post(TrolleyResultItem(response.data))
                    }
                })
                .buildPost()
    }

    /**
     * Uses the batch endpoint with select_all for true and cancel_all for false. No items header
     * is sent because the request covers the whole cart.
     */
    private fun selectAllRemote(selected: Boolean) {
        SimpleRequest.Builder<TrolleyResult>(context, TrolleyResult::class.java, null)
                .setUrl(TrolleyUrls.batchEditCart)
                .addHeader("batchEdit", if (selected) "select_all" else "cancel_all")
                .setLoadingEnabled(true)
                .setCallback(object : ResponseCallback<TrolleyResult> {
                    override fun onError(error: HttpError) {
                        toastShort(R.string.network_error)
                    }

                    override fun onSuccess(response: SimpleResult<TrolleyResult>) {
                        EventBus.getDefault().post(TrolleyResultItem(response.data))
                    }
                })
                .buildPost()
    }

    /**
     * Sends the exact quantity chosen, with edit=input_item_num. For example, item id "a1" set to
     * 5 sends items as {"a1":{"num":5,"promotionId":...}}. Errors show the server's message when
     * it is non-empty, and the generic network-error text otherwise.
     */
    private fun changeItemNumber(num: Int, trolleyItem: TrolleyItem) {
        val item = JSONObject().apply {
            put("num", num)
            put("promotionId", trolleyItem.promotionId)
        }
        SimpleRequest.Builder<TrolleyResult>(context, TrolleyResult::class.java, null)
                .setUrl(TrolleyUrls.editCart)
                .addHeader("edit", "input_item_num")
                .addHeader("items", JSONObject().put(trolleyItem.id, item).toString())
                .setLoadingEnabled(true)
                .setCallback(object : ResponseCallback<TrolleyResult> {
                    override fun onError(error: HttpError) {
                        if (error.message.isNullOrEmpty()) {
                            toastShort(R.string.network_error)
                        } else {
                            error.message?.let { toastShort(it) }
                        }
                    }

                    override fun onSuccess(response: SimpleResult<TrolleyResult>) {
                        EventBus.getDefault().post(TrolleyResultItem(response.data))
                    }
                })
                .buildPost()
    }

    /**
     * Sends one step up or down: num is the current count and action is "1" for add or "-1" for
     * subtract. For example, count 2 with add=true sends
     * {"<id>":{"num":2,"action":"1","promotionId":...}}. In edit mode the current edit marks are
     * copied into deleteItems first.
     */
    private fun addItemNumber(trolleyItem: TrolleyItem, add: Boolean) {
        if (editMode == 1) {
            deleteItems = goodsAdapter?.selectedEditItems?.toMutableList()
        }
        val item = JSONObject().apply {
            put("num", trolleyItem.count)
            put("action", if (add) "1" else "-1")
            put("promotionId", trolleyItem.promotionId)
        }
        SimpleRequest.Builder<TrolleyResult>(context, TrolleyResult::class.java, null)
                .setUrl(TrolleyUrls.editCart)
                .addHeader("edit", "add")
                .addHeader("items", JSONObject().put(trolleyItem.id, item).toString())
                .setLoadingEnabled(true)
                .setCallback(object : ResponseCallback<TrolleyResult> {
                    override fun onError(error: HttpError) {
                        if (error.message.isNullOrEmpty()) {
                            toastShort(R.string.network_error)
                        } else {
                            error.message?.let { toastShort(it) }
                        }
                    }

                    override fun onSuccess(response: SimpleResult<TrolleyResult>) {
                        EventBus.getDefault().post(TrolleyResultItem(response.data))
                    }
                })
                .buildPost()
    }

    /**
     * Does nothing in edit mode, because there a selection only marks goods for deletion.
     * Otherwise it sends the item's current selected flag as action "1" or "0".
     */
    private fun selectItemRemote(trolleyItem: TrolleyItem) {
        if (editMode == 1) {
            return
        }
        val item = JSONObject().apply {
            put("num", trolleyItem.count)
            put("action", if (trolleyItem.selected) "1" else "0")
            put("promotionId", trolleyItem.promotionId)
        }
        SimpleRequest.Builder<TrolleyResult>(context, TrolleyResult::class.java, null)
                .setUrl(TrolleyUrls.editCart)
                .addHeader("edit", "select")
                .addHeader("items", JSONObject().put(trolleyItem.id, item).toString())
                .setLoadingEnabled(true)
                .setCallback(object : ResponseCallback<TrolleyResult> {
                    override fun onError(error: HttpError) {
                        toastShort(R.string.network_error)
                    }

                    override fun onSuccess(response: SimpleResult<TrolleyResult>) {
                        EventBus.getDefault().post(TrolleyResultItem(response.data))
                    }
                })
                .buildPost()
    }

    /**
     * Removes one item by its id, with action "-1" and the current count. onDeleteItem calls it
     * only after the user confirms.
     */
    private fun deleteItemRemote(trolleyItem: TrolleyItem) {
        val item = JSONObject().apply {
            put("num", trolleyItem.count)
            put("action", "-1")
            put("promotionId", trolleyItem.promotionId)
        }
        SimpleRequest.Builder<TrolleyResult>(context, TrolleyResult::class.java, null)
                .setUrl(TrolleyUrls.editCart)
                .addHeader("edit", "delete")
                .addHeader("items", JSONObject().put(trolleyItem.id, item).toString())
                .setLoadingEnabled(true)
                .setCallback(object : ResponseCallback<TrolleyResult> {
                    override fun onError(error: HttpError) {
                        toastShort(R.string.network_error)
                    }

                    override fun onSuccess(response: SimpleResult<TrolleyResult>) {
                        EventBus.getDefault().post(TrolleyResultItem(response.data))
                    }
                })
                .buildPost()
    }

    /**
     * 0: normal mode, 1: edit mode, anything else hides the edit button.
     */
    private fun setEditButtonState(state: Int) {
        // The edit button text switches between edit and done labels, and in the else branch the
        // text is also cleared.
        when (state) {
            0 -> {
                requireView().findViewById<TextView>(R.id.tvEdit).text = getString(R.string.trolley_edit)
                requireView().findViewById<TextView>(R.id.tvEdit).visibility = View.VISIBLE
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.tvEdit).text = getString(R.string.trolley_edit_over)
                requireView().findViewById<TextView>(R.id.tvEdit).visibility = View.VISIBLE
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tvEdit).text = ""
                requireView().findViewById<TextView>(R.id.tvEdit).visibility = View.GONE
            }
        }
    }

    /**
     * Besides hiding the list and the action bar, it forces normal mode in both the adapter and
     * editMode, so the next non-empty load starts in normal mode.
     */
    private fun showEmptyState() {
        setEditButtonState(-1)
        requireView().findViewById<RecyclerView>(R.id.trolleyGoodsList).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.trolleyActionLayout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.trolleyEmptyLayout).visibility = View.VISIBLE
        requireView().findViewById<SmartRefreshLayout>(R.id.trolleyRefreshLayout).setEnableRefresh(true)
        goodsAdapter?.setNormalMode(true)
        editMode = 0
    }

    /**
     * Normal mode shows the checkout actions and turns pull-to-refresh back on; load-more is left
     * as it is.
     */
    private fun showNormalState() {
        setEditButtonState(0)
        requireView().findViewById<RelativeLayout>(R.id.trolleyActionLayout).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.trolleyEmptyLayout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.trolleyActionNormal).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.trolleyActionEdit).visibility = View.GONE
        requireView().findViewById<SmartRefreshLayout>(R.id.trolleyRefreshLayout).setEnableRefresh(true)
        editMode = 0
    }

    /**
     * Edit mode turns off pull-to-refresh and load-more, so while marks are being made the list is
     * rebuilt only by request responses.
     */
    private fun showEditState() {
        setEditButtonState(1)
        requireView().findViewById<RelativeLayout>(R.id.trolleyActionLayout).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.trolleyEmptyLayout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.trolleyActionNormal).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.trolleyActionEdit).visibility = View.VISIBLE
        requireView().findViewById<SmartRefreshLayout>(R.id.trolleyRefreshLayout).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.trolleyRefreshLayout).setEnableLoadMore(false)
        editMode = 1
    }

    /**
     * Each listener is detached before isChecked is synced from the adapter, so the sync itself
     * does not trigger selectAllRemote or clear edit marks.
     */
    private fun updateSelectAllBoxes() {
        requireView().findViewById<CheckBox>(R.id.trolleySelectAllCheckBox).setOnCheckedChangeListener(null)
        requireView().findViewById<CheckBox>(R.id.trolleySelectAllCheckBox).isChecked = goodsAdapter?.isAllSelected ?: false
        requireView().findViewById<CheckBox>(R.id.trolleySelectAllCheckBox).setOnCheckedChangeListener { _, isChecked ->
            editMode = 0
            // When the adapter reports nothing that can be settled, the box is reset and a toast
            // explains that nothing can be selected. Otherwise it selects locally, updates the
            // counts, and then tells the server.
            if (goodsAdapter?.canSettle() != true) {
                requireView().findViewById<CheckBox>(R.id.trolleySelectAllCheckBox).isChecked = false
                toastShort("没有可以选中的商品")
            } else {
                goodsAdapter?.setAllSelected(isChecked)
                updateBottomButtons()
                selectAllRemote(isChecked)
            }
        }

        requireView().findViewById<CheckBox>(R.id.trolleySelectAllCheckBoxEdit).setOnCheckedChangeListener(null)
        requireView().findViewById<CheckBox>(R.id.trolleySelectAllCheckBoxEdit).isChecked = goodsAdapter?.isAllSelectedEdit ?: false
        overrideChecked = false
        requireView().findViewById<CheckBox>(R.id.trolleySelectAllCheckBoxEdit).setOnCheckedChangeListener { _, isChecked ->
            if (goodsAdapter?.canSettle() != true) {
                requireView().findViewById<CheckBox>(R.id.trolleySelectAllCheckBoxEdit).isChecked = false
                toastShort("没有可以选中的商品")
            } else {
                // A set flag means onEditAllSelectedChanged unchecked the box because a single
                // item lost its mark, so the other items keep theirs.
                if (overrideChecked) {
                    overrideChecked = false
                } else {
                    goodsAdapter?.setAllSelectedEdit(isChecked)
                    goodsAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Counts units, not lines. For example, two selected lines with counts 2 and 3 put 5 into the
     * checkout label.
     */
    private fun updateBottomButtons() {
        val selectedCount = goodsAdapter?.selectedItems?.sumBy { it.count } ?: 0
        requireView().findViewById<TextView>(R.id.trolleyCheckout).text = context?.getString(R.string.trolley_checkout, selectedCount)
        requireView().findViewById<TextView>(R.id.trolleyDelete).text = context?.getString(R.string.trolley_delete)
        requireView().findViewById<TextView>(R.id.trolleyMoveToFavorite).text = context?.getString(R.string.trolley_move_to_favorite)
    }

    /**
     * Null or empty returns "0.00", as does any value whose float is 0 or less. For example,
     * "12.5" is formatted by PriceFormatter, while "-3" gives "0.00". The input must parse as a
     * number, or toFloat throws NumberFormatException.
     */
    private fun formatPrice(price: String?): String {
        if (price.isNullOrEmpty()) {
            return "0.00"
        }
        return if (price.toFloat() > 0) PriceFormatter.formatString(price) else "0.00"
    }

    /**
     * The reduce row is hidden when StringUtils treats reduce as empty or a placeholder. The total
     * goes through formatPrice and then PriceFormatter.formatString again before it is shown.
     */
    private fun updatePrice(promotionSum: String, reduce: String) {
        if (StringUtils.isEmptyOrPlaceholder(reduce)) {
            requireView().findViewById<LinearLayout>(R.id.trolleyReduceArea).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.trolleyReduceArea).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.trolleyReduce).text = context?.getString(R.string.price, PriceFormatter.formatString(reduce))
        }
        val price = formatPrice(promotionSum)
        requireView().findViewById<TextView>(R.id.trolleyPrice).text = context?.getString(R.string.price, PriceFormatter.formatString(price))
    }

    /**
     * Order matters: the adapter is cleared and given promotions and the invalid count before
     * items are added. In edit mode the deleteItems snapshot is applied to the new list first and
     * then emptied. The list is visible only when the adapter has more than 0 rows, and the
     * checkboxes and buttons are re-synced last.
     */
    private fun bindGoods(list: List<TrolleyItem>, promotions: List<Promotion>?, invalidCount: Int) {
        goodsAdapter?.clearItems()
        goodsAdapter?.setPromotions(promotions)
        goodsAdapter?.setInvalidCount(invalidCount)
        if (editMode == 1) {
            deleteItems?.let {
                goodsAdapter?.syncEditSelection(it, list)
                it.clear()
            }
        }
        goodsAdapter?.addItems(list)
        requireView().findViewById<RecyclerView>(R.id.trolleyGoodsList).visibility = if ((goodsAdapter?.itemCount ?: 0) > 0) View.VISIBLE else View.GONE
        updateSelectAllBoxes()
        updateBottomButtons()
    }

    private fun showNotice(notice: Notice?) {
        requireView().findViewById<NoticeBar>(R.id.trolleyNoticeBar).setNotice(notice)
    }

    /**
     * A null result shows the network error. A cart with goods is rendered in the current mode.
     * Every other case, such as missing carts or an empty sorted list, clears the notice, loads
     * suggestions and shows the empty state.
     */
    private fun renderResult(result: TrolleyResult?) {
        if (result == null) {
            showNetworkError()
            return
        }
        val carts = result.carts
        if (carts != null && !carts.trolleyList.isNullOrEmpty()) {
            if (carts.trolleyList == null) {
                return
            }
            // Shops are sorted so that the last group can be checked for the invalid-items shop.
            val shop = result.sortByShop().last()
            val list = result.trolleySort()
            if (!list.isNullOrEmpty()) {
                finishLoadingData()
                showNotice(result.notice)
                // The current mode is kept across reloads, and only the empty state resets it to
                // normal.
                if (editMode == 1) {
                    showEditState()
                } else {
                    showNormalState()
                }
                // The invalid count comes only from the last shop group. If its shopId is
                // "invalidShopId" and it holds 3 items, the adapter gets 3; otherwise it gets 0.
                bindGoods(list, carts.promotionList,
                        if (shop.shopId == "invalidShopId") shop.shopTrolleyList.size else 0)
                updatePrice(result.total, result.reduce)
                return
            }
        }
        showNotice(null)
        trolleyPresenter.loadSuggest(context)
        showEmptyState()
    }

    /**
     * Refreshes the bottom counts first, then syncs the selection with the server; in edit mode
     * selectItemRemote returns without sending anything.
     */
    override fun onItemSelectionChanged(trolleyItem: TrolleyItem) {
        updateBottomButtons()
        selectItemRemote(trolleyItem)
    }

    override fun onCountChanged(trolleyItem: TrolleyItem, add: Boolean) {
        addItemNumber(trolleyItem, add)
    }

    /**
     * When the adapter reports all items marked, the edit box follows isAllSelectedEdit. When one
     * item loses its mark while the box is checked, the box is unchecked through overrideChecked.
     */
    override fun onEditAllSelectedChanged(isAllSelected: Boolean) {
        if (isAllSelected) {
            requireView().findViewById<CheckBox>(R.id.trolleySelectAllCheckBoxEdit).isChecked = goodsAdapter?.isAllSelectedEdit == true
        } else if ((requireView().findViewById<CheckBox>(R.id.trolleySelectAllCheckBoxEdit).isChecked)) {
            // Unchecking the box here must not clear every item's edit selection.
            overrideChecked = true
            requireView().findViewById<CheckBox>(R.id.trolleySelectAllCheckBoxEdit).isChecked = false
        }
    }

    /**
     * Reads from before the action bar icon is chosen. The EventBus registration here is undone
     * only in tearDown.
     */
    override fun initViews() {
        super.initViews()
        ARouter.getInstance().inject(this)
        arguments?.let {
            from = it.getInt(ARGS_FROM, 0)
        }
        if (from == 1) {
            setActionBarIconRes(R.drawable.action_bar_back)
        }
        EventBus.getDefault().register(this)
    }

    /**
     * Asks for confirmation with the same dialog texts as a bulk delete, then removes only this
     * item.
     */
    override fun onDeleteItem(trolleyItem: TrolleyItem) {
        CommonAlertDialog(requireContext())
                .setMessage(R.string.trolley_remove_goods_dialog_message)
                .setRightButton(R.string.trolley_remove_goods_dialog_ok)
                .setLeftButton(R.string.trolley_remove_goods_dialog_cancel, 1)
                .setCallbacks({ deleteItemRemote(trolleyItem) })
                .show()
    }

    /**
     * Unregisters from EventBus first. The view may already be gone, so the refresh is finished
     * and the adapter timers are cancelled only when the refresh layout can still be found.
     */
    override fun tearDown() {
        EventBus.getDefault().unregister(this)
        val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.trolleyRefreshLayout)
        if (refreshLayout != null) {
            refreshLayout.finishRefresh()
            goodsAdapter?.cancelAllTimers()
        }
    }

    /**
     * Sends the same single-item payload as deleteItemRemote, but with edit=delete_with_favor and
     * without a confirmation dialog.
     */
    override fun onMoveToFavorite(trolleyItem: TrolleyItem) {
        val item = JSONObject().apply {
            put("num", trolleyItem.count)
            put("action", "-1")
            put("promotionId", trolleyItem.promotionId)
        }
        SimpleRequest.Builder<TrolleyResult>(context, TrolleyResult::class.java, null)
                .setUrl(TrolleyUrls.editCart)
                .addHeader("edit", "delete_with_favor")
                .addHeader("items", JSONObject().put(trolleyItem.id, item).toString())
                .setLoadingEnabled(true)
                .setCallback(object : ResponseCallback<TrolleyResult> {
                    override fun onError(error: HttpError) {
                        toastShort(R.string.network_error)
                    }

                    override fun onSuccess(response: SimpleResult<TrolleyResult>) {
                        EventBus.getDefault().post(TrolleyResultItem(response.data))
                    }
                })
                .buildPost()
    }

    /**
     * Handlers without a threadMode use EventBus's default POSTING mode and run on the thread that
     * posted the event.
     */
    @Subscribe
    fun onUpdateTrolley(event: ReloadEvent) {
        loadTrolley()
    }

    /**
     * Forwards the quantity and item carried by the event to the exact-quantity request.
     */
    @Subscribe
    fun onTrolleyChangeBuyNumber(event: TrolleyItemParams) {
        changeItemNumber(event.quantity, event.trolleyItem)
    }

    /**
     * Every cart request's success path ends here, so each response fully re-renders the screen.
     */
    @Subscribe
    fun onTrolleyLoaded(event: TrolleyResultItem) {
        renderResult(event.result)
    }

    /**
     * Calls showNetworkError first. Only when suggest is non-null does it call finishLoadingData
     * and replace the suggestion list, so a null payload leaves the error state in place.
     */
    @Subscribe
    fun onSuggestLoaded(event: SuggestItem) {
        showNetworkError()
        event.suggest?.let {
            finishLoadingData()
            suggestAdapter?.clear()
            suggestAdapter?.addItems(it.suggest)
        }
    }

    /**
     * For example, code 0 shows the generic connection message, code 3 with detail "x" shows "x",
     * and code 3 with a blank detail falls back to the generic message. The cart is reloaded in
     * every case that passes the tag check.
     */
    @Subscribe
    fun onCheckOrderError(event: OrderErrorInfo) {
        if (event.ex != requestTag) {
            return
        }
        val errInfo: String?
        if (event.code > 0) {
            errInfo = if (!event.detail.isNullOrBlank()) event.detail else "网络连接异常，请稍后再试"
        } else {
            errInfo = "网络连接异常，请稍后再试"
        }
        if (errInfo != null) {
            toastShort(errInfo)
        }
        loadTrolley()
    }

    /**
     * Records the cart_settlement statistics event, then opens order submission with the order
     * from the event as a Parcelable.
     */
    @Subscribe
    fun onCheckOrderSuccess(event: OrderErrorDetail) {
        if (event.ex != requestTag) {
            return
        }
        ARouter.getInstance().navigation(IStatistics::class.java).onEvent(context, "cart_settlement")
        ARouter.getInstance().build("/submitOrder/submitOrder").withParcelable("order", event.order).navigation(activity)
    }

    /**
     * Runs on the main thread. Only a login that enables the toggle starts the loading indicator
     * and reloads the cart; a disabling event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginStateChanged(event: ToggleEvent) {
        if (event.enabled) {
            startLoadingData()
            trolleyPresenter.loadTrolley(context)
        }
    }

    /**
     * The batch request delete_invalid needs no items header because the server call targets all
     * invalid goods.
     */
    override fun onClearInvalid() {
        SimpleRequest.Builder<TrolleyResult>(context, TrolleyResult::class.java, null)
                .setUrl(TrolleyUrls.batchEditCart)
                .addHeader("batchEdit", "delete_invalid")
                .setLoadingEnabled(true)
                .setCallback(object : ResponseCallback<TrolleyResult> {
                    override fun onError(error: HttpError) {
                        toastShort(R.string.network_error)
                    }

                    override fun onSuccess(response: SimpleResult<TrolleyResult>) {
                        EventBus.getDefault().post(TrolleyResultItem(response.data))
                    }
                })
                .buildPost()
    }

    /**
     * Moves the invalid goods to favorites, using the adapter's invalidItemsJson, or an empty
     * string when the adapter is missing, as items.
     */
    override fun onMoveInvalidToFavorite() {
        SimpleRequest.Builder<TrolleyResult>(context, TrolleyResult::class.java, null)
                .setUrl(TrolleyUrls.editCart)
                .addHeader("edit", "delete_with_favor")
                .addHeader("items", goodsAdapter?.invalidItemsJson ?: "")
                .setLoadingEnabled(true)
                .setCallback(object : ResponseCallback<TrolleyResult> {
                    override fun onError(error: HttpError) {
                        toastShort(R.string.network_error)
                    }

                    override fun onSuccess(response: SimpleResult<TrolleyResult>) {
                        EventBus.getDefault().post(TrolleyResultItem(response.data))
                    }
                })
                .buildPost()
    }
}
