/*
 * Holds a maximum width and height in pixels for a view. readAttributes fills them from the
 * MaxSize styleable in the view's XML, or falls back to half of the values at index 0 and 1 of
 * ScreenUtils.getScreenSize(). maxHeight can also be set from outside; maxWidth is set only here.
 */
package com.qihoo.mall.uikit.widget.maxlayout

import android.content.Context
import android.util.AttributeSet
import com.qihoo.frame.utils.util.ScreenUtils

class MaxSizeHelper {
    private var maxWidth = 0
    var maxHeight = 0

    fun readAttributes(context: Context, attrs: AttributeSet?) {
        val size = ScreenUtils.getScreenSize()
        val defaultMaxWidth = size[0] / 2
        val defaultMaxHeight = size[1] / 2
        if (attrs != null) {
            // A defaulted attribute takes half the screen value, so each size always ends up
            // positive or explicitly set.
            val array = context.obtainStyledAttributes(attrs, R.styleable.MaxSize)
            maxWidth = array.getDimensionPixelSize(
                R.styleable.MaxSize_maxWidth,
                defaultMaxWidth
            )
            maxHeight = array.getDimensionPixelSize(
                R.styleable.MaxSize_maxHeight,
                defaultMaxHeight
            )
            array.recycle()
        } else {
            maxWidth = defaultMaxWidth
            maxHeight = defaultMaxHeight
        }
    }
}
