/*
 * Gives each RecyclerView grid cell spacing shared out by its column. With spanCount 3 and spacing
 * 30, includeEdge gives left/right offsets of 30/10, 20/20 and 10/30, so the outer edges get full
 * spacing and each inner gap sums to 30. Without includeEdge the offsets are 0/20, 10/10 and 20/0,
 * which leaves the edges bare.
 */
package com.qihoo.mall.mnemosyne.ui.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (position < spanCount) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) {
                outRect.top = spacing
            }
        }
    }
}
