package com.qihoo.mall.uikit.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * A grid that sits inside a scroll view: it does not scroll itself but takes the height of all
 * its rows.
 */
class ScrollContainerGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GridView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
