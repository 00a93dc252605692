/*
 * Tab view that inflates its own layout and mirrors its selected state onto a selector view and a
 * text label, switching the label between bold and normal weight.
 */
package com.qihoo.mall.home

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

class HomeSolidTab @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private lateinit var selectorView: View
    private lateinit var textView: TextView

    /**
     * Inflating here sets the lateinit views before setSelected, setText or setTextColor use them.
     */
    init {
        initViews()
    }

    private fun initViews() {
        val root = View.inflate(context, R.layout.home_solid_tab_layout, this)
        selectorView = root.findViewById(R.id.homeTabSelector)
        textView = root.findViewById(R.id.homeTabText)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        selectorView.isSelected = selected
        textView.run {
            isSelected = selected
            // isSelected was just updated by super, so it equals selected; a bold typeface and
            // fake bold are applied together.
            typeface = Typeface.defaultFromStyle(if (this@HomeSolidTab.isSelected) Typeface.BOLD else Typeface.NORMAL)
            paint.isFakeBoldText = this@HomeSolidTab.isSelected
        }
    }

    fun setText(text: CharSequence) {
        textView.text = text
    }

    fun setTextColor(color: Int) {
        textView.setTextColor(color)
    }
}
