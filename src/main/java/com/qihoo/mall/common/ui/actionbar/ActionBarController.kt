/*
 * Wires a set of optional action-bar views under a root view to one click handler, and shows or
 * hides each view based on the value handed to its setter. bindViews must run before any setter,
 * because until then every view field is null and each setter quietly does nothing. Views missing
 * from the layout also stay null and are skipped. Each found view registers this object through
 * ClickUtil.setSingleClickListener, and onClick maps the clicked view's id to one of four
 * callbacks on the current listener.
 */
package com.qihoo.mall.common.ui.actionbar

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qihoo.frame.utils.util.ClickUtil

class ActionBarController(private val rootView: View) : View.OnClickListener {

    /**
     * All view fields stay null until bindViews assigns them, and stay null afterwards if the
     * layout lacks the matching id.
     */
    private var backImage: ImageView? = null
    private var backText: TextView? = null
    private var secondaryBackImage: ImageView? = null
    private var secondaryBackText: TextView? = null
    private var titleImage: ImageView? = null
    private var titleText: TextView? = null
    private var forwardImage: ImageView? = null
    private var forwardFloatImage: ImageView? = null
    private var forwardText: TextView? = null
    /**
     * Read at click time, so replacing or clearing it through setListener takes effect on the next
     * click; while null, clicks do nothing.
     */
    private var listener: ActionBarListener? = null

    private fun onBackClicked() {
        listener?.onBack()
    }

    private fun onSecondaryBackClicked() {
        listener?.onSecondaryBack()
    }

    private fun onTitleClicked() {
        listener?.onTitleClick()
    }

    private fun onForwardClicked() {
        listener?.onForward()
    }

    /**
     * findViewById returns null for ids absent from rootView's tree, so the let blocks register a
     * click handler only on views that actually exist.
     */
    fun bindViews() {
        backImage = rootView.findViewById(R.id.action_bar_back_img)
        backText = rootView.findViewById(R.id.action_bar_back_text)
        backImage?.let { ClickUtil.setSingleClickListener(it, this) }
        backText?.let { ClickUtil.setSingleClickListener(it, this) }

        secondaryBackImage = rootView.findViewById(R.id.action_bar_secondary_back_img)
        secondaryBackText = rootView.findViewById(R.id.action_bar_secondary_back_text)
        secondaryBackImage?.let { ClickUtil.setSingleClickListener(it, this) }
        secondaryBackText?.let { ClickUtil.setSingleClickListener(it, this) }

        titleImage = rootView.findViewById(R.id.action_bar_title_img)
        titleText = rootView.findViewById(R.id.action_bar_title_text)
        titleImage?.let { ClickUtil.setSingleClickListener(it, this) }
        titleText?.let { ClickUtil.setSingleClickListener(it, this) }

        forwardImage = rootView.findViewById(R.id.action_bar_forward_img)
        // The float image is a separate view, but onClick routes its clicks to the same onForward
        // callback as the forward image and text.
        forwardFloatImage = rootView.findViewById(R.id.action_bar_forward_float_img)
        forwardText = rootView.findViewById(R.id.action_bar_forward_text)
        forwardImage?.let { ClickUtil.setSingleClickListener(it, this) }
        forwardFloatImage?.let { ClickUtil.setSingleClickListener(it, this) }
        forwardText?.let { ClickUtil.setSingleClickListener(it, this) }
    }

    /**
     * A resource id of 0 or below means no icon and hides the image; a positive id shows it and
     * loads that resource.
     */
    fun setBackIcon(icon: Int) {
        backImage?.apply {
            if (icon <= 0) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                setImageResource(icon)
            }
        }
    }

    /**
     * A null drawable hides the float image instead of clearing it, so the slot takes no space.
     */
    fun setForwardFloatImage(drawable: Drawable?) {
        forwardFloatImage?.apply {
            if (drawable != null) {
                visibility = View.VISIBLE
                setImageDrawable(drawable)
            } else {
                visibility = View.GONE
            }
        }
    }

    fun setListener(listener: ActionBarListener?) {
        this.listener = listener
    }

    /**
     * Null or "" hides the title; any other string makes it visible and sets it. This method and
     * setTitleRes share one view, so the last call wins.
     */
    fun setTitle(title: String?) {
        titleText?.apply {
            if (title.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = title
            }
        }
    }

    fun setSecondaryBackIcon(icon: Int) {
        secondaryBackImage?.apply {
            if (icon <= 0) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                setImageResource(icon)
            }
        }
    }

    fun setForwardText(text: String?) {
        forwardText?.apply {
            if (text.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                setText(text)
            }
        }
    }

    fun setTitleRes(res: Int) {
        titleText?.apply {
            if (res <= 0) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                setText(res)
            }
        }
    }

    fun setForwardIcon(icon: Int) {
        forwardImage?.apply {
            if (icon <= 0) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                setImageResource(icon)
            }
        }
    }

    fun setForwardTextRes(res: Int) {
        forwardText?.apply {
            if (res <= 0) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                setText(res)
            }
        }
    }

    /**
     * A null view yields a null id, and unlisted ids match no branch, so both fall through without
     * any callback.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.action_bar_back_img,
            R.id.action_bar_back_text -> onBackClicked()
            R.id.action_bar_secondary_back_img,
            R.id.action_bar_secondary_back_text -> onSecondaryBackClicked()
            R.id.action_bar_title_img,
            R.id.action_bar_title_text -> onTitleClicked()
            R.id.action_bar_forward_img,
            R.id.action_bar_forward_float_img,
            R.id.action_bar_forward_text -> onForwardClicked()
        }
    }

    /**
     * Each of the four callbacks corresponds to one group of ids in onClick, and an implementer
     * must provide all of them.
     */
    interface ActionBarListener {

        fun onSecondaryBack()

        fun onTitleClick()

        fun onForward()

        fun onBack()
    }
}
