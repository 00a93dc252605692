/*
 * Tab view that inflates its own layout and mirrors its selected state onto a selector view and a
 * label, making the label fake-bold while selected.
 */
package com.qihoo.mall.product

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

class ProductTab @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(
    context,
    attrs,
    defStyleAttr
) {

    /**
     * Runs from every constructor overload. The lateinit fields below have no initializers, so the
     * values assigned here are kept.
     */
    init {
        initViews()
    }

    private lateinit var selector: View

    private lateinit var text: TextView

    /**
     * 页面元素初始化
     */
    private fun initViews() {
        // Inflating with this view as root attaches the layout as its children, so the returned
        // root is this view.
        val root = View.inflate(context, R.layout.product_tab_layout, this)
        selector = root.findViewById(R.id.productTabSelector)
        text = root.findViewById(R.id.productTabText)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        selector.isSelected = selected
        text.isSelected = selected
        // isSelected already holds the new value after super.setSelected, so it equals selected
        // here.
        text.paint.isFakeBoldText = isSelected
    }

    fun setText(text: CharSequence) {
        this.text.setText(text)
    }

}
