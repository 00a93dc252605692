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
     * The parent's height spec is kept when it is bounded by maxHeight, otherwise it is replaced
     * with AT_MOST maxHeight, so the list never grows past maxHeight. In edit mode maxHeight stays 0.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val parentMode = MeasureSpec.getMode(heightMeasureSpec)
        val parentSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightSpec = if (parentMode != MeasureSpec.UNSPECIFIED && parentSize <= maxSizeHelper.maxHeight) {
            heightMeasureSpec
        } else {
            MeasureSpec.makeMeasureSpec(maxSizeHelper.maxHeight, MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }

    fun setMaxHeight(maxHeight: Int) {
        maxSizeHelper.maxHeight = maxHeight
    }
}
