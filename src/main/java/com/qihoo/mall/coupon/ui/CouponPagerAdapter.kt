/*
 * Builds coupon pages from fragment class names registered through addTab, creating each one with
 * the FragmentManager's FragmentFactory and giving it the stored Bundle. Titles are read from a
 * string array by position, so tabs must be added in that array's order and must not outnumber its
 * entries.
 */
package com.qihoo.mall.coupon.ui

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.qihoo.mall.coupon.R

/**
 * With this behaviour only the visible page is resumed, and the other pages stop at STARTED.
 */
class CouponPagerAdapter(private val context: Context, private val fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    data class FragmentConfig(val clazz: String, val bundle: Bundle?)

    private val configs = ArrayList<FragmentConfig>()

    private val tabTitles = context.resources.getStringArray(R.array.coupon_tabs)

    override fun getItem(position: Int): Fragment {
        val config = configs[position]
        val f = fragmentManager.fragmentFactory.instantiate(context.classLoader, config.clazz)
        f.arguments = config.bundle
        return f
    }

    fun addTab(clazz: String, bundle: Bundle?) {
        configs.add(FragmentConfig(clazz, bundle))
    }

    override fun getCount(): Int {
        return configs.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // A position beyond the array's end throws an exception.
        return tabTitles[position]
    }
}
