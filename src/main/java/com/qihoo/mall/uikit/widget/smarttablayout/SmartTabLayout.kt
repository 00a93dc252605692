/*
 * setViewPager rebuilds the tab strip from the pager's adapter, with one equal-width TextView for
 * each page. It also registers pageChangeListener, so every page change goes through select,
 * whether it comes from a tab tap or a swipe.
 */
package com.qihoo.mall.uikit.widget.smarttablayout

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * A row of tabs over a ViewPager, one a page with the page's title: tapping a tab turns to its
 * page, and the tab of the current page is shown selected (bold).
 */
class SmartTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {

    /**
     * This is the only child of the scroll view. fillViewport and each tab's weight of 1 spread
     * the tabs over the full width when they fit.
     */
    private val tabStrip = LinearLayout(context)

    private var boundPager: ViewPager? = null

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            select(position)
        }
    }

    init {
        isHorizontalScrollBarEnabled = false
        isFillViewport = true
        addView(tabStrip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setViewPager(viewPager: ViewPager) {
        tabStrip.removeAllViews()
        // A pager with no adapter leaves the strip empty and keeps the previously bound pager.
        val adapter = viewPager.adapter ?: return
        for (i in 0 until adapter.count) {
            val tab = TextView(context)
            tab.text = adapter.getPageTitle(i)
            tab.gravity = Gravity.CENTER
            tab.setPadding(24, 8, 24, 8)
            // Each tab captures its own index, so a tap turns straight to that page.
            tab.setOnClickListener { viewPager.currentItem = i }
            tabStrip.addView(tab, LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        // Unhooking the previous pager stops a pager that has been swapped out from still driving
        // the selection.
        boundPager?.removeOnPageChangeListener(pageChangeListener)
        boundPager = viewPager
        viewPager.addOnPageChangeListener(pageChangeListener)
        // Marks the starting page here, since no page-selected event fires for it.
        select(viewPager.currentItem)
    }

    private fun select(position: Int) {
        for (i in 0 until tabStrip.childCount) {
            val tab = tabStrip.getChildAt(i) as TextView
            tab.isSelected = i == position
            tab.setTypeface(null, if (i == position) Typeface.BOLD else Typeface.NORMAL)
        }
    }
}
