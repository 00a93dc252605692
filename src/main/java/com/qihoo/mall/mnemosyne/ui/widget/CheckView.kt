/*
 * Draws a pick mark as text on a background. Setting checkedNum shows the number and setting
 * isChecked shows a tick, and each goes through show to switch between the checked and unchecked
 * drawables. Whichever setter ran last decides what is shown.
 */
package com.qihoo.mall.mnemosyne.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.qihoo.mall.mnemosyne.R

/**
 * The mark of a picked medium: its number in the pick order when countable, else a tick; empty
 * when not picked.
 */
class CheckView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private var countable = false

    var checkedNum = UNCHECKED
        set(value) {
            field = value
            // UNCHECKED clears the mark; 3 shows "3" on the checked background.
            show(value != UNCHECKED, value.toString())
        }

    var isChecked = false
        set(value) {
            field = value
            show(value, "✓")
        }

    init {
        gravity = Gravity.CENTER
        show(false, "")
    }

    fun setCountable(countable: Boolean) {
        this.countable = countable
    }

    private fun show(checked: Boolean, mark: String) {
        text = if (checked) mark else ""
        setBackgroundResource(if (checked) R.drawable.mnemosyne_check_checked else R.drawable.mnemosyne_check_unchecked)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Disabled marks are drawn at half opacity.
        alpha = if (enabled) 1f else 0.5f
    }

    companion object {
        /**
         * Int.MIN_VALUE is never a pick number, since pick numbers start at 1.
         */
        const val UNCHECKED = Int.MIN_VALUE
    }
}
