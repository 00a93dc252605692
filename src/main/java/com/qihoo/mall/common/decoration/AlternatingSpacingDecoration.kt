/*
 * Sets per-item offsets: every item gets spacing below, and left/right alternate between
 * halfSpacing (width / 2) and spacing by the parity of the adapter position.
 */
package com.qihoo.mall.common.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/***
 * 左右项目之间间距一样，前边包含大间距
 */
class AlternatingSpacingDecoration @JvmOverloads constructor(private val spacing: Int, width: Int, private val includeEdge: Boolean = false) : RecyclerView.ItemDecoration() {

    private var halfSpacing = 6

    init{
        this.halfSpacing = width / 2
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.top = 0
        outRect.bottom = spacing
        // With includeEdge, position 0 keeps zero offsets on all sides. Example: spacing 10 and
        // width 12 give halfSpacing 6, so odd position 3 gets left 10 and right 6. NO_POSITION
        // (-1) gives -1 % 2 = -1, which matches neither branch.
        if (includeEdge && parent.getChildAdapterPosition(view) == 0) {
            outRect.bottom = 0
            outRect.top = 0
        } else {
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.right = spacing
                outRect.left = halfSpacing
            } else if (parent.getChildAdapterPosition(view) % 2 == 1) {
                outRect.right = halfSpacing
                outRect.left = spacing
            }
        }
    }
}
