/*
 * Pages fragments by class name: callers register class names with optional arguments in order,
 * and each page is built when the pager asks for it. Only the current fragment is resumed.
 */
package com.qihoo.mall.entry.bundle

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class BundlePagerAdapter(private val context: Context, private val fragmentManager: FragmentManager)
    : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Position order is insertion order, so the first addFragment call becomes page 0.
     */
    private val fragments = ArrayList<FragmentConfig>()

    override fun getItem(position: Int): Fragment {
        val config = fragments[position]
        // A new instance is made from the class name through the manager's factory, so the name
        // must be a loadable Fragment class.
        val fragment = fragmentManager.fragmentFactory.instantiate(context.classLoader, config.clazz)

        // The stored bundle, or null when none was given, becomes the fragment's arguments.
        fragment.arguments = config.bundle

        return fragment
    }

    fun addFragment(clazz: String, bundle: Bundle? = null) {
        fragments.add(FragmentConfig(clazz, bundle))
    }

    override fun getCount(): Int {
        return fragments.size
    }

    data class FragmentConfig(val clazz: String, val bundle: Bundle?)
}
