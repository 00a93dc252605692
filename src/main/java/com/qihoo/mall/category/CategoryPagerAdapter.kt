/*
 * Supplies one CategoryDetailFragment per category, passing the shared type and that category's id
 * as arguments.
 */
package com.qihoo.mall.category

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.qihoo.mall.category.detail.CategoryDetailFragment

class CategoryPagerAdapter(private val context: Context, private val fragmentManager: FragmentManager)
    : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val categories = ArrayList<Category>()
    var type: String = ""

    override fun getPageTitle(i: Int): CharSequence {
        return categories[i].name
    }

    override fun getCount(): Int = categories.size

    /**
     * Returning POSITION_NONE makes the pager drop and recreate its pages on notifyDataSetChanged,
     * so refreshed categories are not shown with old fragments.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    /**
     * Arguments are read from type and the list when the page is created, so type must be set
     * before pages are built.
     */
    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        bundle.putString("type", type)
        bundle.putString("id", categories[position].id)
        val fragment = fragmentManager.fragmentFactory.instantiate(context.classLoader, CategoryDetailFragment::class.java.name)
        fragment.arguments = bundle
        return fragment
    }

    fun addCategories(items: List<Category>) {
        categories.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Defaults to no notification so that a caller can clear and refill with the single notify in
     * addCategories.
     */
    fun resetItems(notifyChanged: Boolean = false) {
        categories.clear()
        if (notifyChanged) {
            notifyDataSetChanged()
        }
    }
}
