/*
 * Supplies the tab pages of a ViewPager from a list of class names and argument Bundles filled by
 * addFragment. getItem creates each page through the FragmentManager's fragmentFactory and gives
 * it its Bundle. getPageTitle picks the tab title from the order_type int in that same Bundle. The
 * 1 passed to FragmentStatePagerAdapter is the behavior that resumes only the current page.
 */
package com.qihoo.mall.order.adapter

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter


class OrderTabsAdapter(private val context: Context, containerId: Int, fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, 1) {

    private val fragmentConfigs = ArrayList<FragmentConfig>()

    private val tabTitles: Array<String> = context.resources.getStringArray(R.array.order_tabs)
    private val fragmentManager = fragmentManager

    init {
        // handle fragments left over under the pager's tags
        val ft = fragmentManager.beginTransaction()
        for (i in fragmentConfigs.indices) {
            val fName = switcherTag(containerId, i)
            val fragment = fragmentManager.findFragmentByTag(fName)
            if (fragment != null) {
                ft.detach(fragment)
                ft.remove(fragment)
            }
        }

        ft.commit()
    }

    private fun switcherTag(containerId: Int, index: Int): String {
        // android:switcher:<containerId>:<index>
        return "android:switcher:$containerId:$index"
    }


    /**
     * Describes a page before it exists: the fragment class name plus the arguments it will
     * receive.
     */
    data class FragmentConfig(
        val clazz: String,
        val bundle: Bundle?
    )

    override fun getItem(position: Int): Fragment {
        val config = fragmentConfigs[position]
        val fragment = fragmentManager.fragmentFactory.instantiate(
            context.classLoader,
            config.clazz
        )
        /**
         * The arguments are set before the pager adds the fragment, while setArguments is still
         * allowed.
         */
        fragment.setArguments(config.bundle)

        return fragment
    }


    /**
     * Tabs appear in the order of these calls, and getCount counts them.
     */
    fun addFragment(clazz: String, args: Bundle?) {
        fragmentConfigs.add(FragmentConfig(clazz, args))
    }

    override fun getCount(): Int {
        return fragmentConfigs.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val arg = fragmentConfigs[position].bundle
        val orderType = arg?.getInt("order_type")
        // order_type is shifted by one: 0 maps to tabTitles[1] and -1 to tabTitles[0]. A Bundle
        // without the key gives 0 from getInt. A null Bundle makes the !! throw.
        return tabTitles[orderType!! + 1]
    }

}
