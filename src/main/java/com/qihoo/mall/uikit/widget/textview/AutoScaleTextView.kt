/*
 * onMeasure picks the text size before each measure pass from the width the parent allows. It
 * always starts from the size the view had when it was built.
 */
package com.qihoo.mall.uikit.widget.textview

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * A one-line text view whose text shrinks, down to half its size, so that it fits its width.
 */
class AutoScaleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private val fullSize = textSize

    init {
        maxLines = 1
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val available = MeasureSpec.getSize(widthMeasureSpec) - compoundPaddingLeft - compoundPaddingRight
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && available > 0) {
            val width = Paint(paint).apply { textSize = fullSize }.measureText(text.toString())
            // The size shrinks in proportion to the overflow. With 60 px of text and 40 px of room
            // it becomes two thirds of fullSize, and with 200 px of text it stops at half.
            val size = if (width > available) maxOf(fullSize / 2, fullSize * available / width) else fullSize
            if (size != textSize) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
