/*
 * setViewPager stores the pager and redraws on each page change. onDraw splits the width inside
 * the padding into one slot per page and centres a mark in each slot, using the focus bitmap for
 * the pager's current item.
 */
package com.qihoo.mall.uikit.widget.ultraviewpager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A row of page marks under a pager: the focus bitmap at the current page, the plain bitmap at
 * the others.
 */
class UltraViewPagerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var focusBitmap: Bitmap? = null
    private var bitmap: Bitmap? = null
    private var indicatorPadding = 0
    private var viewPager: ViewPager? = null

    /**
     * These margins are the view's own padding, and onDraw keeps the marks inside it.
     */
    fun setMargins(left: Int, top: Int, right: Int, bottom: Int) = setPadding(left, top, right, bottom)

    fun setMargin(left: Int, top: Int, right: Int, bottom: Int) = setMargins(left, top, right, bottom)

    fun setGravity(gravity: Int) {}

    fun setIndicatorPadding(padding: Int) {
        indicatorPadding = padding
    }

    fun setFocusBitmap(bitmap: Bitmap): UltraViewPagerIndicator {
        focusBitmap = bitmap
        return this
    }

    fun setFocusIcon(bitmap: Bitmap) = setFocusBitmap(bitmap)

    fun setBitmap(bitmap: Bitmap): UltraViewPagerIndicator {
        this.bitmap = bitmap
        return this
    }

    fun setViewPager(pager: ViewPager) {
        viewPager = pager
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = invalidate()
        })
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pager = viewPager ?: return
        val count = pager.adapter?.count ?: 0
        if (count == 0) return
        // This is integer division: 302 px of room for 4 pages gives slots of 75 px, and the 2 px
        // left over stay empty at the right.
        val slot = (width - paddingLeft - paddingRight) / count
        for (i in 0 until count) {
            // A page whose bitmap was never set is skipped, and its slot stays blank.
            val mark = (if (i == pager.currentItem) focusBitmap else bitmap) ?: continue
            val left = paddingLeft + i * slot + (slot - mark.width) / 2f
            val top = paddingTop + (height - paddingTop - paddingBottom - mark.height) / 2f
            // indicatorPadding shifts every mark right by the same amount; it does not change the
            // spacing between marks.
            canvas.drawBitmap(mark, left + indicatorPadding, top, null)
        }
    }
}
