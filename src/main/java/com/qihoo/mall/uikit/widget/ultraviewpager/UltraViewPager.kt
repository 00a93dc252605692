package com.qihoo.mall.uikit.widget.ultraviewpager

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A banner pager: a ViewPager filling this layout that can turn its pages by itself, going back to
 * the first page after the last.
 */
class UltraViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {

    val viewPager: ViewPager = ViewPager(context)

    private var autoScrollInterval = 0L

    private var infiniteLoop = true

    enum class ScrollMode { HORIZONTAL }

    private val turnPage = Runnable {
        val count = viewPager.adapter?.count ?: 0
        if (count > 1 && (infiniteLoop || viewPager.currentItem + 1 < count)) {
            viewPager.setCurrentItem((viewPager.currentItem + 1) % count, true)
        }
        scheduleTurn()
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    var adapter: PagerAdapter?
        get() = viewPager.adapter
        set(value) {
            viewPager.adapter = value
        }

    /**
     * Turns to the next page every intervalMillis while the pager is on screen.
     */
    fun setAutoScroll(intervalMillis: Long) {
        autoScrollInterval = intervalMillis
        scheduleTurn()
    }

    fun setScrollMode(mode: ScrollMode) {}

    /** Whether the pages turned by themselves go back to the first after the last. */
    fun setInfiniteLoop(loop: Boolean) {
        infiniteLoop = loop
    }

    fun refresh() {
        viewPager.adapter?.notifyDataSetChanged()
    }

    fun disableAutoScroll() {
        autoScrollInterval = 0L
        removeCallbacks(turnPage)
    }

    private fun scheduleTurn() {
        removeCallbacks(turnPage)
        if (autoScrollInterval > 0 && isAttachedToWindow) {
            postDelayed(turnPage, autoScrollInterval)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scheduleTurn()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(turnPage)
        super.onDetachedFromWindow()
    }
}
