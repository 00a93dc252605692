/*
 * Shows a vertical list of entry groups, each bound into one shared row layout that holds a banner
 * pager and a titled three-column grid. Callers fill the internal group list through the add and
 * clear methods. Only addAllItems always notifies; the others notify only when asked. On bind, the
 * group's type decides which of the two areas is visible. Every bind path sets both areas'
 * visibility because recycled rows keep their previous state.
 */
package com.qihoo.mall.category.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.mall.category.R
import com.qihoo.mall.common.ui.pager.UltraViewPagerHelper
import com.qihoo.mall.uikit.widget.ultraviewpager.UltraViewPager

class CategoryDetailAdapter(private val mContext: Context) : RecyclerView.Adapter<CategoryDetailAdapter.ItemViewHolder>() {

    /**
     * Backing list read by getItemCount and onBindViewHolder; it changes only through the add and
     * clear methods below.
     */
    private val items = ArrayList<CategoryDetailItems>()

    class ItemViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Each holder keeps one pager adapter for its whole life, so rebinding a banner row only
        // swaps that adapter's entries.
        val pagerAdapter = CategoryDetailPagerAdapter(context)

        val pager: UltraViewPager = itemView.findViewById(R.id.ultraViewPager)

        val content: View = itemView.findViewById(R.id.categoryDetailItemContent)

        val title: TextView = itemView.findViewById(R.id.categoryDetailItemTitle)

        val list: RecyclerView = itemView.findViewById(R.id.categoryDetailItemList)

        init {
            pager.adapter = pagerAdapter
            // Grid of three columns; for example, a group with seven entries lays out in rows of
            // 3, 3 and 1.
            list.layoutManager = GridLayoutManager(context, 3)
            val decoration = GridDividerDecoration(context)
            list.addItemDecoration(decoration)
        }
    }

    private fun bindBannerItems(holder: ItemViewHolder, items: CategoryDetailItems) {
        val pager = holder.pager
        // Banner rows hide the grid area; the pager is shown only when the group has entries.
        holder.content.visibility = View.GONE
        if (items.items.isEmpty()) {
            pager.visibility = View.GONE
        } else {
            pager.visibility = View.VISIBLE
            val adapter = holder.pagerAdapter
            adapter.setItems(items.items)
            // The flag is true only when there are at least two pages; for a single banner it is
            // false.
            UltraViewPagerHelper.setup(items.items.size > 1, pager)
        }
    }

    /**
     * Grid without a heading; an empty string is passed to the grid adapter in place of a name.
     */
    private fun bindSimpleItems(holder: ItemViewHolder, items: CategoryDetailItems) {
        holder.pager.visibility = View.GONE
        holder.content.visibility = if (items.items.isEmpty()) View.GONE else View.VISIBLE
        // Reads back the visibility just set, so an empty group never builds a grid adapter.
        if (holder.content.visibility == View.VISIBLE) {

            holder.title.visibility = View.GONE

            // A new grid adapter is created on every bind of this row.
            val adapter = CategoryDetailGridAdapter(mContext, items.items, "")
            holder.list.adapter = adapter

        }
    }

    /**
     * Same as bindSimpleItems, but the group's name is shown as a heading and also passed to the
     * grid adapter.
     */
    private fun bindFullItems(holder: ItemViewHolder, items: CategoryDetailItems) {
        holder.pager.visibility = View.GONE
        holder.content.visibility = if (items.items.isEmpty()) View.GONE else View.VISIBLE
        if (holder.content.visibility == View.VISIBLE) {

            holder.title.visibility = View.VISIBLE
            holder.title.text = items.name

            val adapter = CategoryDetailGridAdapter(mContext, items.items, items.name)
            holder.list.adapter = adapter

        }
    }

    /**
     * Inserts at the position and shifts later groups; the position must be from 0 to the current
     * size, or ArrayList throws IndexOutOfBoundsException.
     */
    fun addItemAt(item: CategoryDetailItems, position: Int, notify: Boolean = false) {
        items.add(position, item)
        if (notify) {
            notifyDataSetChanged()
        }
    }

    fun addItem(item: CategoryDetailItems, notify: Boolean = false) {
        items.add(item)
        if (notify) {
            notifyDataSetChanged()
        }
    }

    fun addAllItems(items: List<CategoryDetailItems>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Without notify, the view keeps showing the old rows until some later notify call.
     */
    fun clearItems(notify: Boolean = false) {
        items.clear()
        if (notify) {
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Every row uses the same layout and a single view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.category_detail_item_layout, parent, false)
        return ItemViewHolder(mContext, itemView)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        // A type other than the three constants binds nothing, so the recycled row keeps whatever
        // it showed before.
        when (item.type) {
            CategoryDetailItems.TYPE_BANNER -> bindBannerItems(holder, item)
            CategoryDetailItems.TYPE_SIMPLE -> bindSimpleItems(holder, item)
            CategoryDetailItems.TYPE_FULL -> bindFullItems(holder, item)
        }
    }


}
