/*
 * Builds pager pages from stored class-name and argument pairs, creating each fragment through the
 * FragmentManager's fragment factory when the pager requests it. Titles are kept in a separate
 * list and matched to pages by index. Only the current fragment is resumed.
 */
package com.qihoo.mall.rush.adapter

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabPagerAdapter(private val context: Context, private val fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments = mutableListOf<FragmentConfig>()
    private val titles = mutableListOf<String>()

    /**
     * Records which fragment class to create and the arguments to give it.
     */
    data class FragmentConfig(val clazz: String, val bundle: Bundle?)

    override fun getItem(position: Int): Fragment {
        val config = this.fragments[position]
        val result = this.fragmentManager.fragmentFactory.instantiate(this.context.classLoader, config.clazz)
        result.arguments = config.bundle
        return result
    }

    override fun getCount(): Int {
        return this.fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // A title must be added for every fragment, or this index lookup throws.
        return this.titles[position]
    }

    fun addTitle(title: String) {
        this.titles.add(title)
    }

    fun addFragment(clazz: String, bundle: Bundle?) {
        this.fragments.add(FragmentConfig(clazz, bundle))
    }

    /**
     * Clears both lists without notifying, so the caller must refresh the pager.
     */
    fun clear() {
        this.fragments.clear()
        this.titles.clear()
    }

}
