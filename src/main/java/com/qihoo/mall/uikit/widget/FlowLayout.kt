/*
 * Places children in rows, left to right, and wraps to a new row when the next child would pass
 * the available width. onMeasure and onLayout walk the children the same way with the same
 * itemMargin and maxLine, so the rows they compute agree. GONE children take no space. Children
 * past the last allowed row are not measured and are laid out at zero size.
 */
package com.qihoo.mall.uikit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * Lays its children out left to right and starts a new row where the next child does not fit,
 * with itemMargin pixels between children and between rows.
 */
class FlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    /**
     * 8dp in pixels; at density 2 this is 16.
     */
    var itemMargin: Int = (8 * resources.displayMetrics.density).toInt()

    /**
     * No row limit by default.
     */
    private var maxLine = Int.MAX_VALUE

    /** At most this many rows are shown; the children that would start another are left out. */
    fun setMaxLine(maxLine: Int) {
        this.maxLine = maxLine
        // Forces a new measure and layout so the new limit takes effect.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // Under an UNSPECIFIED width nothing wraps, and all children share one row.
        val limited = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
        var x = 0
        var y = 0
        var rowHeight = 0
        var widest = 0
        var rows = 1
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // x > 0 keeps the first child of a row there even when it alone is wider than
            // maxWidth.
            if (limited && x > 0 && x + child.measuredWidth > maxWidth) {
                // Stops at the first child that would open a row past maxLine; later children are
                // not measured.
                if (++rows > maxLine) break
                x = 0
                y += rowHeight + itemMargin
                rowHeight = 0
            }
            x += child.measuredWidth + itemMargin
            // x carries a trailing margin, which widest subtracts. For widths 100 and 50 with
            // margin 16, x becomes 116 and then 182, and widest becomes 100 and then 166.
            widest = maxOf(widest, x - itemMargin)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        val width = resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec)
        // y covers the earlier rows and their gaps; the last row's height is added here.
        val height = resolveSize(y + rowHeight + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        var rows = 1
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            // Once rows exceeds maxLine, every later child enters here and is hidden; onLayout
            // wraps against the real width whatever the measure mode.
            if (rows > maxLine || x > 0 && x + child.measuredWidth > maxWidth) {
                if (++rows > maxLine) {
                    // A zero rectangle keeps the child out of sight.
                    child.layout(0, 0, 0, 0)
                    continue
                }
                x = 0
                y += rowHeight + itemMargin
                rowHeight = 0
            }
            val left = paddingLeft + x
            val top = paddingTop + y
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += child.measuredWidth + itemMargin
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }
}
