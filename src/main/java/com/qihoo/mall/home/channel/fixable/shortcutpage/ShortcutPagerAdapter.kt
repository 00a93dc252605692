/*
 * Turns a list of shortcut pages into pager pages, each a five-column RecyclerView grid backed by
 * a ShortcutAdapter. setPages replaces the whole list. Because every item reports POSITION_NONE,
 * notifyDataSetChanged makes the pager destroy and rebuild all pages instead of keeping stale
 * grids.
 */
package com.qihoo.mall.home.channel.fixable.shortcutpage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.Shortcut

internal class ShortcutPagerAdapter(private val context: Context) : PagerAdapter() {
    private val pages = ArrayList<List<Shortcut>>()

    override fun isViewFromObject(view: View, any: Any): Boolean {
        // instantiateItem returns the page view itself as its key, so identity is the whole test.
        return view == any
    }

    override fun getCount(): Int {
        return pages.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.home_commend_shortcut_page_layout, container, false) as RecyclerView
        view.isNestedScrollingEnabled = false
        // Five columns: a page of 10 shortcuts lays out as two rows of five.
        view.layoutManager = GridLayoutManager(context, 5)
        // A missing page gives null here, which ShortcutAdapter shows as an empty grid.
        view.adapter = ShortcutAdapter(context, pages.getOrNull(position))
        view.setItemViewCacheSize(2)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as? RecyclerView)
    }

    override fun getItemPosition(any: Any): Int {
        return POSITION_NONE
    }

    fun setPages(list: List<List<Shortcut>>?) {
        pages.clear()
        list?.also {
            pages.addAll(it)
        }
        notifyDataSetChanged()
    }
}
