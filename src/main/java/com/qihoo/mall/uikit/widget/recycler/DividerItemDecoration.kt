/*
 * Reserves space to the right of and below each RecyclerView item, and paints a divider drawable
 * into that space. getItemOffsets asks isLastColumn and isLastRow, which branch on grid, staggered
 * grid or linear layout managers. Items on the right or bottom edge get no inset on that side.
 * onDraw paints below and/or to the right of every attached child, depending on orientation 0, 1
 * or 2. The size comes either from a fixed pixel size with a ColorDrawable or from the drawable's
 * intrinsic size. The size getters and drawing need a drawable from one of the two longer
 * constructors.
 */
package com.qihoo.mall.uikit.widget.recycler

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class DividerItemDecoration : RecyclerView.ItemDecoration {
    companion object {
        private val ATTRS = intArrayOf(android.R.attr.listDivider)
    }

    /**
     * Non-null only after a two- or three-argument constructor; dividerWidth, dividerHeight and
     * both draw methods dereference it with !!.
     */
    private var mDivider: Drawable? = null
    private var mOrientation: Int = 0
    private val context: Context

    /**
     * Used only when usesFixedSize is true; otherwise the drawable's intrinsic width and height
     * apply.
     */
    private var dividerSize = 1

    private var usesFixedSize = false
    private val bottomEdgePositions = HashSet<PositionKey>()
    private val rightEdgePositions = HashSet<PositionKey>()

    private val dividerWidth: Int
        get() = if (usesFixedSize) dividerSize else mDivider!!.intrinsicWidth

    private val dividerHeight: Int
        get() = if (usesFixedSize) dividerSize else mDivider!!.intrinsicHeight

    constructor(context: Context) {
        this.context = context
    }

    constructor(
        context: Context,
        orientation: Int,
        color: Int,
        dividerSize: Int
    ) : this(context) {

        val a = context.obtainStyledAttributes(ATTRS)
        // With usesFixedSize set, both size getters return dividerSize instead of the
        // ColorDrawable's intrinsic size.
        mDivider = ColorDrawable(color)
        this.dividerSize = dividerSize
        this.usesFixedSize = true
        a.recycle()
        setOrientation(orientation)
    }

    constructor(context: Context, orientation: Int, divider: Drawable) : this(context) {
        val a = context.obtainStyledAttributes(ATTRS)
        mDivider = divider
        a.recycle()
        setOrientation(orientation)
    }

    /** Returns the grid span count if the [RecyclerView] uses a grid layout manager, or -1 */
    private fun getSpanCount(parent: RecyclerView): Int {
        // Determine number of columns

        val layoutManager = parent.layoutManager

        // Linear layouts get -1, and their branches in isLastColumn and isLastRow ignore
        // spanCount.
        return if (layoutManager is GridLayoutManager) {
            layoutManager.spanCount
        } else if (layoutManager is StaggeredGridLayoutManager) {
            layoutManager.spanCount
        } else {
            -1
        }
    }

    // 0: dividers to the right of items, 1: dividers below items, 2: both
    private fun setOrientation(orientation: Int) {
        // Any value outside 0, 1 and 2 throws, so onDraw's three branches cover every stored
        // orientation.
        if (orientation != 0 && orientation != 1 && orientation != 2) {
            throw IllegalArgumentException("invalid orientation")
        }
        mOrientation = orientation
    }

    private fun drawHorizontal(c: Canvas, parent: RecyclerView) {
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The divider spans the child's width including side margins, and starts just under
            // its bottom margin.
            val left = child.left - params.leftMargin
            val right = child.right + params.rightMargin
            val top = child.bottom + params.bottomMargin
            val bottom = top + dividerHeight
            mDivider!!.setBounds(left, top, right, bottom)
            mDivider!!.draw(c)
        }
    }

    private fun drawVertical(c: Canvas, parent: RecyclerView) {
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.top - params.topMargin
            val bottom = child.bottom + params.bottomMargin
            // The divider spans the child's height including vertical margins, and starts just
            // past its right margin.
            val left = child.right + params.rightMargin
            val right = left + dividerWidth
            mDivider!!.setBounds(left, top, right, bottom)
            mDivider!!.draw(c)
        }
    }

    private fun isLastColumn(
        parent: RecyclerView, pos: Int, spanCount: Int,
        childCount: Int
    ): Boolean {
        val layoutManager = parent.getLayoutManager()

        if (layoutManager is GridLayoutManager) {
            val gridLayoutManager = layoutManager as GridLayoutManager?
            val spanSizeLookup = gridLayoutManager!!.spanSizeLookup
            // An item is in the last column when its span index plus span size reaches spanCount.
            // With 3 spans, an item at index 1 with size 2 gives 3, so it is last.
            val spanIndex = spanSizeLookup.getSpanSize(pos) + spanSizeLookup.getSpanIndex(pos, spanCount)
            return spanIndex == spanCount
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val staggeredGridLayoutManager = layoutManager as StaggeredGridLayoutManager?
            val orientation = staggeredGridLayoutManager!!.orientation
            // In a vertical staggered grid the positions are read as row-major, so with 3 spans
            // positions 2, 5 and 8 end a row.
            return if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                (pos + 1) % spanCount == 0
            } else { // StaggeredGridLayoutManager.HORIZONTAL
                // With 10 items and 3 spans, positions from 9 on match. With 9 items positions
                // from 6 on match.
                pos >= childCount - (childCount - 1) % spanCount - 1
            }
        } else if (layoutManager is LinearLayoutManager) {
            // A horizontal list has one row, so only the final adapter item is the last column. In
            // a vertical list every item is.
            if (layoutManager.orientation == LinearLayoutManager.HORIZONTAL) {
                return pos + 1 == layoutManager.itemCount
            }
            return true
        }
        return false
    }

    private fun isLastRow(
        parent: RecyclerView, pos: Int, spanCount: Int,
        childCount: Int
    ): Boolean {
        val layoutManager = parent.getLayoutManager()

        if (layoutManager is GridLayoutManager) {
            val gridLayoutManager = layoutManager as GridLayoutManager?
            val spanSizeLookup = gridLayoutManager!!.spanSizeLookup
            var lastSpanIndex = childCount - 1
            // Adjust back through all of the spans for this row
            while (spanSizeLookup.getSpanIndex(lastSpanIndex, spanCount) > 0) {
                lastSpanIndex--
            }
            return pos >= lastSpanIndex
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val staggeredGridLayoutManager = layoutManager as StaggeredGridLayoutManager?
            val orientation = staggeredGridLayoutManager!!.orientation
            return if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // With 8 items and 3 spans this gives 8 − 1 − 1 = 6, so positions 6 and 7 count as
                // the last row.
                pos >= childCount - (childCount - 1) % spanCount - 1
            } else { // StaggeredGridLayoutManager.HORIZONTAL
                (pos + 1) % spanCount == 0
            }
        } else if (layoutManager is LinearLayoutManager) {
            // A vertical list treats only its final item as the last row; a horizontal list is a
            // single row.
            if (layoutManager.orientation == LinearLayoutManager.VERTICAL) {
                return pos + 1 == layoutManager.itemCount
            }
            return true
        }
        return false
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The layout position, not the adapter position, is what gets compared against adapter
        // itemCount in the edge checks.
        val pos = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
        val spanCount = getSpanCount(parent)
        val adapter = parent.getAdapter()
        // A missing adapter counts as zero items.
        val childCount = adapter?.itemCount ?: 0

        val edgeKey = PositionKey(pos)
        val right: Int
        val bottom: Int
        // These offsets are applied for every orientation value; mOrientation only selects what
        // onDraw paints.
        if (isLastColumn(parent, pos, spanCount, childCount)) {
            right = 0
            rightEdgePositions.add(edgeKey)
        } else {
            right = dividerWidth
            rightEdgePositions.remove(edgeKey)
        }
        if (isLastRow(parent, pos, spanCount, childCount)) {
            bottom = 0
            bottomEdgePositions.add(edgeKey)
        } else {
            bottom = dividerHeight
            bottomEdgePositions.remove(edgeKey)
        }

        // Kotlin's indexed set calls Rect.set(0, 0, right, bottom), so there is never a left or
        // top inset.
        outRect[0, 0, right] = bottom
    }

    /**
     * Orientation 0 paints vertical bars to the right of items, 1 paints horizontal bars below
     * them, and 2 paints both. The bars are drawn under the item views.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (mOrientation == 0) {
            drawVertical(c, parent)
        } else if (mOrientation == 1) {
            drawHorizontal(c, parent)
        } else if (mOrientation == 2) {
            drawHorizontal(c, parent)
            drawVertical(c, parent)
        }
    }

    /**
     * Equality and hashing use only position, so the edge sets hold at most one key per layout
     * position.
     */
    private inner class PositionKey(private val position: Int) {

        override fun equals(other: Any?): Boolean {
            if (other == null) {
                return false
            }
            if (other is PositionKey) {
                val key = other as PositionKey?
                return key!!.position == this.position
            }
            return false
        }

        override fun hashCode(): Int {
            // The hash of the decimal string keeps hashCode consistent with equals: equal
            // positions give equal strings.
            return Integer.toString(position).hashCode()
        }
    }
}
