/*
 * Custom tab that inflates its own layout into itself and mirrors its selected state onto the
 * inner selector view and label.
 */
package com.qihoo.mall.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

class HomeFloatTab @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * The lateinit properties below have no initializers, so the views assigned here are not
     * overwritten.
     */
    init {
        initViews()
    }

    private lateinit var selectorView: View
    private lateinit var textView: TextView

    private fun initViews() {
        val view = View.inflate(context, R.layout.home_float_tab_layout, this)
        selectorView = view.findViewById(R.id.homeTabSelector)
        textView = view.findViewById(R.id.homeTabText)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        selectorView.isSelected = selected
        textView.isSelected = selected
        // Faking bold on the paint makes selected text heavier without changing the typeface.
        textView.paint.isFakeBoldText = isSelected
    }

    fun setText(text: CharSequence) {
        textView.text = text
    }
}
