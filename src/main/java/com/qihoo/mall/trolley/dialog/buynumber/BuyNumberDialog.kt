/*
 * Shows a dialog for changing a trolley item's purchase quantity, with an edit field, minus and
 * plus buttons, and cancel and confirm buttons. The mutable count is the shared state, and typing,
 * the buttons and the initial setup all change it. After each change, updateLimits clamps it
 * between 0 and the item's cap and toggles the buttons and the restriction hint, and
 * updateNumberText writes it back to the field. Confirming with a count of at least 1 dismisses
 * the dialog and then posts a TrolleyItemParams event on EventBus.
 */
package com.qihoo.mall.trolley.dialog.buynumber

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.qihoo.frame.utils.toast.toastLong
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.KeyboardUtil2
import com.qihoo.mall.common.event.TrolleyItemParams
import com.qihoo.mall.data.trolley.TrolleyItem
import com.qihoo.mall.trolley.R
import kotlin.math.min
import org.greenrobot.eventbus.EventBus

class BuyNumberDialog(
    context: Context, val item: TrolleyItem
) :
    Dialog(context, R.style.common_dialog) {

    companion object

    /**
     * Current quantity; 0 stands for an empty or unparseable entry, which submit rejects.
     */
    var count: Int = 0

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // Reads the field rather than s. Text that does not parse as an Int, such as an empty
        // field or digits beyond the Int range, sets count to 0 and marks the field to be
        // rewritten as empty instead of 0.
        override fun afterTextChanged(s: Editable?) {
            val text = findViewById<EditText>(R.id.etNumber).text.toString().toIntOrNull()
            var empty = false
            if (text != null) {
                count = text
            } else {
                empty = true
                count = 0
            }
            updateNumberText(empty)
        }
    }

    /**
     * The layout must be set before initViews, because every view lookup depends on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trolley_change_buy_number_dialog)

        window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        initViews()
    }

    /**
     * count is clamped before the field is filled, and the watcher is attached only after the
     * first setText, so the initial text does not run the watcher.
     */
    private fun initViews() {
        count = item.count
        updateLimits()
        findViewById<EditText>(R.id.etNumber).setText(String.format("%d", count))

        findViewById<ImageView>(R.id.ivCounterDecrease).setOnClickListener(
            ThrottledDecreaseClickListener(
                findViewById<ImageView>(R.id.ivCounterDecrease),
                800L, this
            )
        )

        findViewById<ImageView>(R.id.ivCounterIncrease).setOnClickListener(
            ThrottledIncreaseClickListener(
                findViewById<ImageView>(R.id.ivCounterIncrease),
                800L, this
            )
        )

        findViewById<EditText>(R.id.etNumber).let { editText ->
            editText.isFocusable = true
            editText.showSoftInput()
            editText.setSelection(editText.text.length)
            editText.addTextChangedListener(textWatcher)
        }

        findViewById<TextView>(R.id.tvCancel).setOnClickListener(
            ThrottledCancelClickListener(
                findViewById<TextView>(R.id.tvCancel),
                800L, this
            )
        )

        findViewById<TextView>(R.id.tvSure).setOnClickListener(
            ThrottledSureClickListener(
                findViewById<TextView>(R.id.tvSure),
                800L, this
            )
        )
    }

    /**
     * Requests focus, then asks for the keyboard to be visible with pan adjustment, matching the
     * mode onCreate set with ALWAYS_VISIBLE.
     */
    private fun EditText.showSoftInput() {
        this.requestFocus()
        window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
    }

    private fun EditText.setTextAndMoveCursor(text: String) {
        setText(text)
        Selection.setSelection(getText() as Spannable, text.length)
    }

    /**
     * The watcher is detached while the field is rewritten; otherwise setText would fire
     * afterTextChanged again and re-enter this method without end.
     */
    private fun updateNumberText(empty: Boolean) {
        updateLimits()

        findViewById<EditText>(R.id.etNumber).removeTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.etNumber).setTextAndMoveCursor(
            text = if (empty) "" else count.toString()
        )
        findViewById<EditText>(R.id.etNumber).addTextChangedListener(textWatcher)
    }

    /**
     * Example: maxInputItemNum null and buyerRestrict 5 give a cap of min(200, 5) = 5. A count of
     * 7 then shows the restriction hint, drops to 5 and toasts the cap, after which minus stays
     * enabled and plus is disabled. With buyerRestrict 0 or below, only maxInputItemNum or 200
     * applies and the hint is hidden.
     */
    private fun updateLimits() {
        if (count < 1) {
            count = 0
        }

        var maxBuyCount = item.maxInputItemNum ?: 200
        if (item.itemInfo.buyerRestrict > 0) {
            if (count >= item.itemInfo.buyerRestrict) {
                findViewById<TextView>(R.id.tvRestrict).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvRestrict).visibility = View.INVISIBLE
            }
            maxBuyCount = min(maxBuyCount, item.itemInfo.buyerRestrict)
        } else {
            findViewById<TextView>(R.id.tvRestrict).visibility = View.INVISIBLE
        }

        if (count > maxBuyCount) {
            count = maxBuyCount
            "最多只能买${count}件哦！".toastLong()
        }

        // Minus is disabled at 1 or below, so the throttled decrease does not take count from 1 to
        // 0 through the button.
        findViewById<ImageView>(R.id.ivCounterDecrease).isEnabled = count > 1
        findViewById<ImageView>(R.id.ivCounterIncrease).isEnabled = count < maxBuyCount
    }

    private fun submit() {
        // An empty or zero count keeps the dialog open and shows a toast.
        if (count < 1) {
            toastShort("请设置购买数量")
            return
        }
        KeyboardUtil2.hideSoftInput(context, findViewById<EditText>(R.id.etNumber))
        dismiss()
        // Handler() uses the calling thread's looper, here the UI thread. The event, carrying the
        // final count and the original item, is posted 200 ms after dismiss.
        Handler().postDelayed(
            Runnable {
                EventBus.getDefault().post(
                    TrolleyItemParams(
                        count,
                        item
                    )
                )
            },
            200
        )
    }

    private class ThrottledDecreaseClickListener(
        private val targetView: View,
        private val interval: Long,
        private val dialog: BuyNumberDialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val currentTime = System.currentTimeMillis()
            val lastClickTime: Long = ClickUtil.getLastClickTime(targetView)
            if (currentTime - lastClickTime > interval || targetView is Checkable) {
                ClickUtil.setLastClickTime(targetView, currentTime)

                val ivCounterDecrease = targetView as ImageView
                // Decrement, then clamp again; updateLimits turns any value below 1 into 0.
                dialog.count--
                dialog.updateNumberText(false)
            }
        }

    }

    private class ThrottledIncreaseClickListener(
        private val targetView: View,
        private val interval: Long,
        private val dialog: BuyNumberDialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val currentTime = System.currentTimeMillis()
            val lastClickTime: Long = ClickUtil.getLastClickTime(targetView)
            if (currentTime - lastClickTime > interval || targetView is Checkable) {
                ClickUtil.setLastClickTime(targetView, currentTime)

                val ivCounterIncrease = targetView as ImageView
                // The increment may go past the cap; updateLimits then pulls it back and shows the
                // cap toast.
                dialog.count++
                dialog.updateNumberText(false)
            }
        }

    }

    private class ThrottledCancelClickListener(
        private val targetView: View,
        private val interval: Long,
        private val dialog: BuyNumberDialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val currentTime = System.currentTimeMillis()
            val lastClickTime: Long = ClickUtil.getLastClickTime(targetView)
            if (currentTime - lastClickTime > interval || targetView is Checkable) {
                ClickUtil.setLastClickTime(targetView, currentTime)

                val tvCancel = targetView as TextView
                // Cancel only dismisses; no event is posted and item is left unchanged.
                dialog.dismiss()
            }
        }

    }

    private class ThrottledSureClickListener(
        private val targetView: View,
        private val interval: Long,
        private val dialog: BuyNumberDialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val currentTime = System.currentTimeMillis()
            val lastClickTime: Long = ClickUtil.getLastClickTime(targetView)
            if (currentTime - lastClickTime > interval || targetView is Checkable) {
                ClickUtil.setLastClickTime(targetView, currentTime)

                val tvSure = targetView as TextView
                dialog.submit()
            }
        }

    }

    /**
     * The window is centered and sized to fill the screen each time the dialog starts.
     */
    override fun onStart() {
        super.onStart()
        window?.let {
            it.attributes.gravity = Gravity.CENTER
            it.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        }
    }
}
