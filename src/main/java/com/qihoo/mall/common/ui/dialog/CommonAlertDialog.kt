/*
 * Builds a two-button alert dialog whose title, message and button labels are filled in through
 * chained setters that each return the dialog itself, so it can be configured and shown in one
 * expression. Each button click passes through an 800 ms repeat guard. It then reaches the
 * AlertCallback that setCallbacks builds and closes the dialog. The back key is overridden to do
 * nothing, so the back key cannot close it.
 */
package com.qihoo.mall.common.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qihoo.frame.utils.util.ClickUtil

class CommonAlertDialog(context: Context) : Dialog(context, R.style.common_alert) {
    /**
     * Stays null until setCallbacks is called; in that case a button click only dismisses the
     * dialog.
     */
    private var callback: AlertCallback? = null

    init {
        setContentView(R.layout.common_alert_layout)

        val left = findViewById<TextView>(R.id.commonAlertLeft)
        left.setOnClickListener {
            // Ignore repeated clicks within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            // A click counts only if more than 800 ms have passed since the time ClickUtil holds
            // for this view, or if the view is Checkable. For example, a second tap 300 ms after
            // the first is dropped.
            if (currentTimeMillis - ClickUtil.getLastClickTime(left) > 800 || left is Checkable) {
                ClickUtil.setLastClickTime(left, currentTimeMillis)

                callback?.onLeftClick()
                // Dismissal follows the callback, so the callback still runs while the dialog is
                // showing.
                dismiss()
            }
        }

        val right = findViewById<TextView>(R.id.commonAlertRight)
        right.setOnClickListener {
            // Ignore repeated clicks within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtil.getLastClickTime(right) > 800 || right is Checkable) {
                ClickUtil.setLastClickTime(right, currentTimeMillis)

                callback?.onRightClick()
                dismiss()
            }
        }
    }

    /**
     * A null or empty message hides the message view rather than showing blank space. The Int
     * overload below always makes it visible.
     */
    fun setMessage(message: String?, bold: Int = 0): CommonAlertDialog {
        if (message.isNullOrEmpty()) {
            findViewById<TextView>(R.id.commonAlertMessage).visibility = View.GONE
        }
        else {
            findViewById<TextView>(R.id.commonAlertMessage).visibility = View.VISIBLE
            findViewById<TextView>(R.id.commonAlertMessage).text = message
        }
        // Any bold value above zero selects the bold typeface, so 1 or 5 give bold and 0 or -1
        // give the default.
        findViewById<TextView>(R.id.commonAlertMessage).typeface = if (bold > 0)
            Typeface.DEFAULT_BOLD
        else
            Typeface.DEFAULT
        return this
    }

    fun setTitle(titleId: Int, bold: Int = 0): CommonAlertDialog {
        findViewById<TextView>(R.id.commonAlertTitle).visibility = View.VISIBLE
        findViewById<TextView>(R.id.commonAlertTitle).setText(titleId)
        findViewById<TextView>(R.id.commonAlertTitle).typeface = if (bold > 0)
            Typeface.DEFAULT_BOLD
        else
            Typeface.DEFAULT
        return this
    }

    fun setMessage(messageId: Int, bold: Int = 0): CommonAlertDialog {
        findViewById<TextView>(R.id.commonAlertMessage).visibility = View.VISIBLE
        findViewById<TextView>(R.id.commonAlertMessage).setText(messageId)
        findViewById<TextView>(R.id.commonAlertMessage).typeface = if (bold > 0)
            Typeface.DEFAULT_BOLD
        else
            Typeface.DEFAULT
        return this
    }

    /**
     * Replaces any earlier callback. Passing no arguments installs a callback whose handlers do
     * nothing, so the buttons still dismiss the dialog.
     */
    fun setCallbacks(left: (() -> Unit)? = null, right: (() -> Unit)? = null): CommonAlertDialog {
        callback = object : CommonAlertDialog.AlertCallback {
            override fun onLeftClick() {
                left?.invoke()
            }

            override fun onRightClick() {
                right?.invoke()
            }
        }
        return this
    }

    fun setLeftButton(textId: Int, highlight: Int = 0): CommonAlertDialog {
        findViewById<TextView>(R.id.commonAlertLeft).visibility = View.VISIBLE
        findViewById<TextView>(R.id.commonAlertLeft).setText(textId)
        // A highlight above zero colours the label with red22; zero or less uses black1.
        findViewById<TextView>(R.id.commonAlertLeft).setTextColor(
            ContextCompat.getColor(context,
                if (highlight>0)
                    R.color.red22
                else
                    R.color.black1)
        )
        return this
    }

    fun setRightButton(textId: Int, highlight: Int = 0): CommonAlertDialog {
        findViewById<TextView>(R.id.commonAlertRight).visibility = View.VISIBLE
        findViewById<TextView>(R.id.commonAlertRight).setText(textId)
        findViewById<TextView>(R.id.commonAlertRight).setTextColor(ContextCompat.getColor(context,
            if (highlight>0)
                R.color.red22
            else
                R.color.black1)
        )
        return this
    }

    interface AlertCallback {
        fun onLeftClick()
        fun onRightClick()
    }

    /**
     * Leaving the body empty skips Dialog's default handling, which would cancel the dialog.
     */
    override fun onBackPressed() {
        // non-dismissable
    }
}
