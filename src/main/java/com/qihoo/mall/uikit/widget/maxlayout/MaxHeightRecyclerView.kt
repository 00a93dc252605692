package com.qihoo.mall.uikit.widget.maxlayout

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class MaxHeightRecyclerView : RecyclerView {
    private val maxSizeHelper = MaxSizeHelper()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (!isInEditMode) {
            maxSizeHelper.readAttributes(context, attrs);
        }
    }

    /**
     * The parent's height spec is replaced with AT_MOST maxHeight, so the list never grows past
     * maxHeight. In edit mode maxHeight stays 0.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(maxSizeHelper.maxHeight, MeasureSpec.AT_MOST)
        )
    }

    fun setMaxHeight(maxHeight: Int) {
        maxSizeHelper.maxHeight = maxHeight
    }
}
