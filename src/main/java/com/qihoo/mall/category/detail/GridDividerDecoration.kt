/*
 * Draws 0.5dp grey grid lines beneath a RecyclerView's children. Each child gets a line along its
 * bottom except in the last row, and along its right edge except in the last column. The column
 * count comes from the layout manager, with 1 used for non-grid managers, so a linear list gets
 * only bottom lines.
 */
package com.qihoo.mall.category.detail

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.qihoo.frame.utils.util.dpToPxFloat
import com.qihoo.mall.category.R

class GridDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

  private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = ContextCompat.getColor(context, R.color.grey26)
    strokeWidth = dpToPxFloat(0.5f)
  }

  private fun getSpanCount(parent: RecyclerView): Int {
    return when (val layoutManager = parent.layoutManager) {
      is StaggeredGridLayoutManager -> {
        layoutManager.spanCount
      }
      is GridLayoutManager -> {
        layoutManager.spanCount
      }
      else -> {
        1
      }
    }
  }

  private fun drawHorizontalLine(c: Canvas, left: Float, right: Float, position: Float) {
    c.drawLine(left, position, right, position, paint)
  }

  private fun drawVerticalLine(c: Canvas, position: Float, top: Float, bottom: Float) {
    c.drawLine(position, top, position, bottom, paint)
  }

  override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    super.onDraw(c, parent, state)


    val childCount = parent.childCount
    val spanCount = getSpanCount(parent)


    // This is the ceiling of childCount / spanCount; for example, 7 children in 3 spans give 3
    // rows.
    val lineCount = childCount / spanCount + (if (childCount % spanCount != 0) 1 else 0)

    // Row and column are 1-based and come from the index among attached children. For example, i =
    // 6 with 3 spans is row 3, column 1, so it gets only the right-edge line.
    for (i in 0 until childCount) {

      val line = i / spanCount + 1
      val span = i % spanCount + 1

      val view = parent.getChildAt(i)
      val params = view.layoutParams as RecyclerView.LayoutParams

      // The bounds include the margins, so lines sit at the outer edge of each cell.
      val left = view.left - params.leftMargin
      val right = view.right + params.rightMargin
      val top = view.top - params.topMargin
      val bottom = view.bottom + params.bottomMargin


      if (line < lineCount) {
        drawHorizontalLine(c, left.toFloat(), right.toFloat(), bottom.toFloat())
      }

      if (span < spanCount) {
        drawVerticalLine(c, right.toFloat(), top.toFloat(), bottom.toFloat())
      }

    }
  }

}
