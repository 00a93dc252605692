package com.qihoo.mall.image

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A row of dots, one per picture; the dot of the picture shown is selected (its drawable's
 * selected state).
 */
class DotIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun setSize(size: Int) {
        removeAllViews()
        val dot = resources.getDimensionPixelSize(R.dimen.image_preview_dot)
        repeat(size) {
            addView(View(context).apply { setBackgroundResource(R.drawable.image_preview_dot) },
                LayoutParams(dot, dot).apply { marginStart = dot / 2; marginEnd = dot / 2 })
        }
    }

    fun setCurrentPos(position: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == position
        }
    }
}
