/*
 * Bottom dialog that shares a UrlShareModel to the two WeChat targets, opens a poster dialog or
 * copies its url. initViews, run from onCreate, wires each option to this dialog's onClick, while
 * the background dismisses through a debounced listener. Each handled option reports an index to
 * the context if it is a ShareCallback, then closes the dialog.
 */
package com.app.share.share

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import com.app.share.R
import com.app.share.listener.ShareCallback
import com.app.share.model.UrlShareModel
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.StringUtils

open class ShareDialog(
    context: Context,
    private val shareModel: UrlShareModel,
    private val showPoster: Boolean = false,
    themeResId: Int = R.style.share_dialog
) : Dialog(context, themeResId), View.OnClickListener {


    /**
     * Builds the dialog with the default theme and shows it in one call.
     */
    companion object ShareDialogFactory {
        fun show(
            context: Context,
            shareModel: UrlShareModel,
            showPoster: Boolean = false
        ) {
            ShareDialog(context,shareModel = shareModel,showPoster=showPoster).show()
        }
    }



    private fun sharePoster() {
        SharePosterDialog.show(context, shareModel)
    }


    private fun copyLink() {
        val success = StringUtils.copyToClipboard(context, shareModel.url)
        toastShort(if (success) "复制成功" else "复制失败")
    }

    @LayoutRes
    open fun getLayoutResId(): Int = R.layout.share_dialog_multi

    /**
     * 监听回调
     */
    protected fun notifyListener(type: Int) {
        (context as? ShareCallback)?.onResult(platform = type.toString())
    }

    @CallSuper
    open fun initViews() {
        // Must run before the lookups below, which search this layout; a subclass layout needs
        // these ids, since only the background lookup is null-checked.
        setContentView(getLayoutResId())
        findViewById<RelativeLayout>(R.id.shareDialogBackground)?.let {
            it.setOnClickListener(createDebouncedClickListener(it))
        }
        // 微信好友分享
        ClickUtil.setSingleClickListener(findViewById<LinearLayout>(R.id.shareToWechatFriends),this)
        // 朋友圈分享
        ClickUtil.setSingleClickListener(findViewById<LinearLayout>(R.id.shareToWechatTimeline),this)
        // 生成海报
        findViewById<LinearLayout>(R.id.shareToPoster).visibility =
            if (showPoster) View.VISIBLE else View.GONE
        // Attached even when the row is GONE; a GONE view receives no taps, so it cannot fire
        // then.
        ClickUtil.setSingleClickListener(findViewById<LinearLayout>(R.id.shareToPoster),this)
        // 复制链接
        findViewById<LinearLayout>(R.id.shareToLink).visibility = View.VISIBLE
        ClickUtil.setSingleClickListener(view = findViewById<LinearLayout>(R.id.shareToLink),this)

    }

    protected fun getShareModel() = shareModel

    override fun onClick(v: View?) {
        val context = context
        // Only the four option ids are handled; any other view returns early and the dialog stays
        // open.
        when (v?.id) {
            R.id.shareToWechatFriends -> {
                shareModel.share(1)
                // The callback index is zero-based and differs from the share argument: share(1)
                // reports 0, and share(2) reports 1.
                notifyListener(0)
            }

            R.id.shareToWechatTimeline -> {
                shareModel.share(2)
                notifyListener(1)
            }

            R.id.shareToPoster -> {
                sharePoster()
                notifyListener(2)
            }

            R.id.shareToLink -> {
                copyLink()
                notifyListener(3)
            }
            else -> return
        }
        dismiss()
    }

    /**
     * 点击空白关闭的防抖过滤
     */
    private fun createDebouncedClickListener(target: View): View.OnClickListener {
        // Each call makes a new listener with an 800 ms window for background taps.
        return DebouncedClickListener(
            target = target,
            intervalMillis =  800,
            dialog = this@ShareDialog,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Overrides of initViews must call super so the content view is set before they look up
        // views.
        initViews()

    }


    override fun onStart() {
        super.onStart()
        window?.let {
            // Pins the window to the bottom edge at full width, with the bottom pop animation.
            it.attributes.gravity = Gravity.BOTTOM
            it.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            it.setWindowAnimations(R.style.common_bottom_pop_animation)
        }
    }
}
