/*
 * Pager adapter that builds tab fragments by class name from FragmentConfig entries added through
 * addTab. Each getItem call creates a new fragment with the FragmentManager's factory and gives it
 * the stored bundle as arguments.
 */
package com.qihoo.mall.home

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

internal class TabPagerAdapter(
    private val context: Context,
    private val fragmentManager: FragmentManager
) : FragmentStatePagerAdapter(fragmentManager, 1) {
    private val fragments = ArrayList<FragmentConfig>()

    override fun getItem(position: Int): Fragment {
        val fragmentConfig = fragments[position]
        val fragmentFactory = fragmentManager.fragmentFactory
        val clazz = fragmentConfig.clazz
        // The class name must resolve through the context's class loader, or instantiation throws.
        val fragment = fragmentFactory.instantiate(context.classLoader, clazz)
        fragment.arguments = fragmentConfig.bundle
        return fragment
    }

    fun addTab(id: String, title: String, clazz: String, bundle: Bundle) {
        // The caller's bundle is changed in place and gains id and name keys.
        bundle.putString("id", id)
        bundle.putString("name", title)
        val fragmentConfig = FragmentConfig(id, title, clazz, bundle)
        fragments.add(fragmentConfig)
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return fragments[position].title
    }

    fun clearTabs() {
        // Only empties the list; notifying the pager is left to the caller.
        fragments.clear()
    }

    data class FragmentConfig(
        val id: String,
        val title: String,
        val clazz: String,
        val bundle: Bundle?
    )
}
