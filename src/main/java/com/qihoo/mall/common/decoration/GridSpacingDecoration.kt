/*
 * Spaces grid items by adding horizontalSpacing to the right and verticalSpacing to the bottom of
 * each item, except items in the last column or last row, so no gap appears at the outer right or
 * bottom edge. Column and row come only from the adapter position and the layout manager's span
 * count.
 */
package com.qihoo.mall.common.decoration

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import kotlin.math.ceil

/**
 * 瀑布流左右间距
 */
class GridSpacingDecoration(horizontalSpacing: Int, verticalSpacing: Int) : RecyclerView.ItemDecoration() {

    private var horizontalSpacing: Int = 5
    private var verticalSpacing: Int = 5
    private val divider: Drawable

    init {
        this.horizontalSpacing = horizontalSpacing
        this.verticalSpacing = verticalSpacing

        divider = GradientDrawable()
    }

    /**
     * Returns -1 when the layout manager is neither a GridLayoutManager nor a
     * StaggeredGridLayoutManager.
     */
    private fun getSpanCount(parent: RecyclerView): Int {
        // 列数
        var spanCount = -1
        val layoutManager = parent.layoutManager

        if (layoutManager is GridLayoutManager) {
            spanCount = layoutManager.spanCount
        } else if (layoutManager is StaggeredGridLayoutManager) {
            spanCount = layoutManager.spanCount
        }

        return spanCount
    }

    private fun isLastColumn(position: Int, spanCount: Int): Boolean {
        return (position + 1) % spanCount == 0
    }

    /**
     * Example: 7 items and 3 spans give rows = ceil(7 / 3) = 3. Position 6 falls in row 3, so it
     * is the last row, while position 5 falls in row 2.
     */
    private fun isLastRow(position: Int, spanCount: Int, itemCount: Int): Boolean {
        val rows = ceil(itemCount.toFloat() / spanCount).toInt() // 总行数
        val currentRow = position / spanCount + 1 // 当前行数
        return currentRow >= rows
    }

    override fun getItemOffsets(outRect: Rect, position: Int,
                                parent: RecyclerView) {

        val spanCount = getSpanCount(parent)

        val itemCount = parent.adapter!!.itemCount

        outRect.set(0, 0,
            if (isLastColumn(position, spanCount)) 0 else horizontalSpacing,
            if (isLastRow(position, spanCount, itemCount)) 0 else verticalSpacing)
    }

}
