/*
 * Runs the screen where the user writes reviews for one order's items, with the order id read from
 * the launching intent. Each text edit, rating change or image pick posts a DiscussionTagName on
 * EventBus, and the activity's own subscriber turns that into the modified flag that guards
 * leaving the screen. Loaded, posted and saved results also arrive as EventBus events, and each is
 * dropped unless its orderId equals this screen's orderId. Injection must run before initView
 * builds the adapter, and the bus registration made in initView lasts until unregisterBus.
 */
package com.qihoo.mall.discussions.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.network.HttpError.ErrorCode
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.DensityUtil2
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.ui.dialog.CommonAlertDialog
import com.qihoo.mall.common.ui.dialog2.LoadingDialog
import com.qihoo.mall.discussions.R
import com.qihoo.mall.discussions.model.DiscussionItemInfo
import com.qihoo.mall.discussions.model.DiscussionOption
import com.qihoo.mall.discussions.model.DiscussionSection
import com.qihoo.mall.discussions.model.DiscussionTagName
import com.qihoo.mall.mnemosyne.PictureSelector
import com.qihoo.mall.uikit.widget.recycler.DividerItemDecoration
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DiscussionsEditorActivity : CommonActivity() {

    /**
     * Set by the ARouter injector from the "order_id" extra and may stay null; in that case only
     * events whose orderId is also null pass the filters below.
     */
    @JvmField
    var orderId: String? = null
    internal lateinit var adapter: DiscussionsEditorAdapter
    internal val presenter = DiscussionEditPresenter(this)
    /**
     * Turns true on the first matching DiscussionTagName and is never reset; while it is true,
     * onBack asks before leaving.
     */
    private var modified = false

    override fun createPresenter(): BasePresenter<DiscussionsEditorActivity, DiscussionUploader> {
        return presenter
    }

    override fun getLayoutResId(): Int {
        return R.layout.discussions_editor_layout
    }

    /**
     * Rows appear only when onDiscussionsLoaded later receives a DiscussionSection for this order.
     */
    override fun initialize() {
        super.initialize()
        presenter.loadDiscussions()
    }

    override fun onInit(savedInstanceState: Bundle?) {
        // Must run before the presenter starts and the adapter is built: both keep orderId, and
        // every event filter below compares against it.
        ARouter.getInstance().inject(this)
    }

    override fun initView() {
        super.initView()
        // Registration is undone only in unregisterBus, so events keep arriving for as long as the
        // screen lives.
        EventBus.getDefault().register(this)
        setTitle(R.string.discussions_editor_title)
        setActionBarIconRes(R.drawable.action_bar_back)
        // The adapter keeps the same orderId, so the events its rows post pass this activity's
        // filters.
        adapter = DiscussionsEditorAdapter(this, orderId)
        val discussionList = findViewById<LoadMoreRecyclerView>(R.id.discussionEditorList)
        discussionList.layoutManager = LinearLayoutManager(discussionList.context).also {
            it.orientation = LinearLayoutManager.VERTICAL
        }
        discussionList.addItemDecoration(
            DividerItemDecoration(discussionList.context, 1, 0, DensityUtil2.dpToPx(15))
        )
        discussionList.adapter = adapter
        val itemAnimator = discussionList.itemAnimator
        // Rows are rebound through notifyItemChanged on every rating or image change; without
        // change animations they redraw in place instead of cross-fading.
        if (itemAnimator is SimpleItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
        }

        val discussionPostButton = findViewById<TextView>(R.id.discussionEditorPostButton)
        // Clicks within 800 ms of the last accepted one are ignored.
        discussionPostButton.setOnClickListener(
            ThrottledClickListener(
                discussionPostButton,
                800,
                this
            )
        )
    }

    override fun unregisterBus() {
        EventBus.getDefault().unregister(this)
    }

    companion object {
        // Base request code for image selection; the item position is added to it
        const val IMAGE_SELECTION_REQUEST_CODE = 9990
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        data ?: return
        // The launching row's position was added to the base code, so subtracting gives it back:
        // code 9992 maps to item 2. A null item ends handling here.
        val index = (requestCode - IMAGE_SELECTION_REQUEST_CODE)
        val item = adapter.getItem(index) ?: return
        // The picker returns the whole selection, so the old lists are replaced rather than
        // appended to; a null result leaves them empty.
        item.selectedImages.clear()
        item.selectedImagePaths.clear()
        val result = PictureSelector.obtainResult(data)
        val paths = PictureSelector.obtainPaths(data)
        result?.let {
            item.selectedImages.addAll(it)
        }
        paths?.let {
            item.selectedImagePaths.addAll(it)
        }
        adapter.notifyItemChanged(index)
        // Reaches onDiscussionsChanged, which marks the screen modified.
        EventBus.getDefault().post(DiscussionTagName(orderId))
    }

    @Subscribe
    fun onDiscussionsChanged(event: DiscussionTagName) {
        if (event.orderId != orderId) {
            return
        }
        modified = true
    }

    @Subscribe
    fun onDiscussionsLoaded(event: DiscussionSection) {
        if (event.orderId != orderId) {
            return
        }
        adapter.clearItems()
        adapter.addItems(event.contents)
        // An empty load is shown as a network error rather than as an empty list.
        if (adapter.itemCount > 0) {
            finishLoadingData()
        } else {
            showNetworkError()
        }
    }

    @Subscribe
    fun onDiscussionsPosted(event: DiscussionItemInfo) {
        if (event.orderId != orderId) {
            return
        }
        // Dismisses the loading dialog shown by the post button's listener.
        LoadingDialog.dismissFor(this)
        // Codes at or above SUCCESS show the event message unless it is null or blank, and
        // otherwise the fixed fallback; the toast appears in every case, and only an exact SUCCESS
        // refreshes order lists and closes the screen.
        val errorMsg = if (event.code >= ErrorCode.SUCCESS.code) {
            event.message?.ifBlank { "评价失败，请稍后再试" } ?: "评价失败，请稍后再试"
        } else {
            "评价失败，请稍后再试"
        }
        toastShort(errorMsg)
        if (event.code == ErrorCode.SUCCESS.code) {
            EventBus.getDefault().post("event_update_order_list")
            finish()
        }
    }

    @Subscribe
    fun onDiscussionsSaved(event: DiscussionOption) {
        if (event.orderId != orderId) {
            return
        }
        val errorMsg = if (event.code > 0) {
            event.message?.ifBlank { "保存失败，请稍后再试" } ?: "保存失败，请稍后再试"
        } else {
            "保存失败，请稍后再试"
        }
        val action = event.action
        val code = event.code
        // With action false, success closes the screen and failure shows the message; with action
        // true, only success shows a toast and failure stays silent.
        if (!action) {
            if (code != ErrorCode.SUCCESS.code) {
                toastShort(errorMsg)
            } else {
                finish()
            }
        } else {
            if (code == ErrorCode.SUCCESS.code) {
                toastShort("自动保存成功")
            }
        }
    }

    override fun onBack() {
        if (modified) {
            // Unsaved edits bring up a confirm dialog whose callback submits all rows with the
            // flag false; with no edits the screen goes back at once.
            CommonAlertDialog(this)
                .setMessage(R.string.discussions_editor_exit_tips)
                .setLeftButton(R.string.discussions_editor_exit)
                .setRightButton(R.string.discussions_editor_cancel, 1)
                .setCallbacks({
                    presenter.submitDiscussions(adapter.getItems(), false)
                })
                .show()
        } else {
            super.onBack()
        }
    }
}
