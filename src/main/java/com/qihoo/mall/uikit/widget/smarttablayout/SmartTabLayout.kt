package com.qihoo.mall.uikit.widget.smarttablayout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * A row of tabs, one per page of a ViewPager, titled with the adapter's page titles. A tab's tap
 * shows its page; the tab of the page shown is selected.
 */
class SmartTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    fun setViewPager(viewPager: ViewPager) {
        removeAllViews()
        val adapter = viewPager.adapter ?: return
        for (i in 0 until adapter.count) {
            addView(TextView(context).apply {
                text = adapter.getPageTitle(i)
                gravity = Gravity.CENTER
                setOnClickListener { viewPager.currentItem = i }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
        select(viewPager.currentItem)
    }

    private fun select(position: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == position
        }
    }
}
