/*
 * Base for bottom-sheet selection dialogs. onCreate builds a shared frame with a title area, a
 * close control, an optional confirm button and a content slot, and subclasses fill it through
 * overridable hooks. The title area shows either a custom layout or a default title and subtitle,
 * each hidden when its text is empty. The content layout is attached before initViews runs. Close
 * and confirm clicks pass through 800 ms throttling listeners that call onCloseClicked and
 * onConfirmClicked, and cancel also ends in onCloseClicked.
 */
package com.qihoo.mall.common.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.TextView
import com.qihoo.frame.utils.util.ClickUtil

/**
 * Uses the common_selection_alert style; onStart sets the window's position, size and animation
 * later.
 */
abstract class BaseSelectionDialog(context: Context) :
    Dialog(context, R.style.common_selection_alert) {
    /**
     * 设置标题Area展示
     */
    fun setTitleAreaVisibility(visibility: Int) {
        (findViewById<View>(R.id.commonSelectionDialogTitleArea) as FrameLayout).setVisibility(
            visibility
        )
    }

    /**
     * Layout inflated into the content slot; initViews runs only after it is attached, so it can
     * look up those views.
     */
    abstract fun getContentLayoutId(): Int
    abstract fun initViews()

    // 自定义标题
    open fun getCustomTitleLayoutId(): Int = 0
    /**
     * Used only when getSubtitleResId returns 0 or less; an empty result hides the subtitle view.
     */
    open fun getSubtitle(): String {
        return ""
    }

    open fun getSubtitleResId(): Int {
        return 0
    }

    /**
     * Follows the same rule as the subtitle: a positive getTitleResId wins, and empty text hides
     * the title view.
     */
    open fun getTitle(): String {
        return ""
    }

    open fun getTitleResId(): Int {
        return 0
    }

    /**
     * Returning false hides the confirm button, and it gets no click listener.
     */
    open fun showConfirmButton(): Boolean {
        return true
    }

    open fun onConfirmClicked() {
        dismiss()
    }

    open fun onCloseClicked() {
        dismiss()
    }

    /**
     * Back presses and outside touches that cancel the dialog end in onCloseClicked, so a subclass
     * that overrides it without calling dismiss keeps the dialog open.
     */
    override fun cancel() {
        onCloseClicked()
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_selection_dialog)

        //*************title start
        if (getCustomTitleLayoutId() > 0) {
            // A positive custom title id hides the default title block and puts the inflated
            // layout first in the title area; the title and subtitle hooks are then ignored.
            findViewById<View>(R.id.commonSelectionDialogDefaultTitleArea).setVisibility(
                View.GONE
            )
            //添加自定义标题
            val titleView = layoutInflater.inflate(
                getCustomTitleLayoutId(),
                findViewById<View>(R.id.commonSelectionDialogTitleArea) as FrameLayout, false
            )
            (findViewById<View>(R.id.commonSelectionDialogTitleArea) as FrameLayout).addView(
                titleView,
                0
            )
        } else {
            findViewById<View>(R.id.commonSelectionDialogDefaultTitleArea).setVisibility(
                View.VISIBLE
            )
            val title = (if (getTitleResId() > 0) getContext().getResources()
                .getString(getTitleResId()) else getTitle())
            if (!TextUtils.isEmpty(title)) {
                //标题
                findViewById<View>(R.id.commonSelectionDialogTitle).setVisibility(View.VISIBLE)
                (findViewById<View?>(R.id.commonSelectionDialogTitle) as TextView).setText(
                    title
                )
            } else {
                //标题
                findViewById<View>(R.id.commonSelectionDialogTitle).setVisibility(View.GONE)
            }
            val subTitle =
                (if (getSubtitleResId() > 0) getContext().getResources()
                    .getString(getSubtitleResId()) else getSubtitle())
            if (!TextUtils.isEmpty(subTitle)) {
                //副标题
                findViewById<View>(R.id.commonSelectionDialogSubtitle).setVisibility(View.VISIBLE)
                (findViewById<View?>(R.id.commonSelectionDialogSubtitle) as TextView).setText(
                    subTitle
                )
            } else {
                //副标题
                findViewById<View>(R.id.commonSelectionDialogSubtitle).setVisibility(View.GONE)
            }
        }
        //*************title end


        findViewById<View>(R.id.commonSelectionDialogClose).setOnClickListener(
            ThrottledCloseListener(
                findViewById(R.id.commonSelectionDialogClose),
                800,
                this
            )
        )

        if (showConfirmButton()) {
            findViewById<View>(R.id.commonSelectionDialogButton).setVisibility(View.VISIBLE)
            findViewById<View>(R.id.commonSelectionDialogButton)
                .setOnClickListener(
                    ThrottledButtonListener(
                        findViewById(R.id.commonSelectionDialogButton),
                        800,
                        this
                    )
                )
        } else {
            findViewById<View>(R.id.commonSelectionDialogButton).setVisibility(View.GONE)
        }
        // Inflating with the content frame as parent, without attaching, gives the view that
        // frame's layout params; addView at index 0 puts it before the frame's existing children.
        val contentView = layoutInflater.inflate(
            getContentLayoutId(),
            findViewById<View>(R.id.commonSelectionDialogContent) as FrameLayout, false
        )
        (findViewById<View>(R.id.commonSelectionDialogContent) as FrameLayout).addView(
            contentView,
            0
        )
        initViews()
    }

    /**
     * After onCreate, the window is pinned to the bottom, made full width and as tall as its
     * content, and given the bottom pop animation.
     */
    override fun onStart() {
        super.onStart()
        val window = getWindow()
        if (null != window) {
            window.getAttributes().gravity = Gravity.BOTTOM
            window.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT
            window.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.setWindowAnimations(R.style.common_bottom_pop_animation)
        }
    }

    /**
     * Calls onCloseClicked only when more than intervalMillis have passed since the time ClickUtil
     * last stored for target, or whenever target is Checkable. Example with 800: a last click at
     * 1000 and a new one at 1500 gives 500, so it is ignored; one at 1900 gives 900, passes and
     * stores 1900.
     */
    class ThrottledCloseListener(
        private val target: View?,
        private val intervalMillis: Long,
        private val dialog: BaseSelectionDialog?
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val now = System.currentTimeMillis()
            if ((now - ClickUtil.getLastClickTime(target!!) > intervalMillis) || target is Checkable) {
                ClickUtil.setLastClickTime(target, now)
                val v = target
                dialog!!.onCloseClicked()
            }
        }
    }

    /**
     * Uses the same throttle as ThrottledCloseListener, but a click that passes calls
     * onConfirmClicked.
     */
    class ThrottledButtonListener(
        private val target: View?,
        private val intervalMillis: Long,
        private val dialog: BaseSelectionDialog?
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val now = System.currentTimeMillis()
            if ((now - ClickUtil.getLastClickTime(target!!) > intervalMillis) || target is Checkable) {
                ClickUtil.setLastClickTime(target, now)
                val v = target
                dialog!!.onConfirmClicked()
            }
        }
    }
}
