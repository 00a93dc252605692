package com.qihoo.mall.uikit.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * A GridView for use inside a scroll container: it measures all its rows instead of scrolling
 * them itself.
 */
class ScrollContainerGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GridView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
