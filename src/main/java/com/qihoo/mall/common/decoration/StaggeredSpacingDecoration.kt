/*
 * Adds spacing to the right and bottom of each non-full-span staggered item, plus left spacing for
 * items in span 0, so the outer left edge matches the inner gaps.
 */
package com.qihoo.mall.common.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * 瀑布流左右间距
 */
class StaggeredSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The cast throws unless the parent uses a StaggeredGridLayoutManager.
        val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams

        if (!layoutParams.isFullSpan) {
            // 第一列额外加左间距
            if (layoutParams.spanIndex == 0) {
                outRect.left = spacing
            }
            outRect.bottom = spacing
            outRect.right = spacing
        }
    }

}
