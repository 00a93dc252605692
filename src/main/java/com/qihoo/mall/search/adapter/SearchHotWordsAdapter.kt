/*
 * Lists hot search words, each with its match count, and marks one row as selected. A tap is
 * debounced per row view, reported to the listener, and then moves the selection. Only the old and
 * new rows are refreshed. Items are added or cleared by the caller, and clearing also resets the
 * selection.
 */
package com.qihoo.mall.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.mall.search.R
import com.qihoo.mall.search.entity.SearchHotWords

/**
 * 热搜词页面适配器
 */
class SearchHotWordsAdapter(private val context: Context) :
    RecyclerView.Adapter<SearchHotWordsAdapter.HotWordsViewHolder>() {

    /**
     * -1 means no row is selected; any value of 0 or more is an adapter position.
     */
    private var selectedPosition = -1 // 表示未选中
    private val searchGuessList = ArrayList<SearchHotWords>()
    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        itemClickListener = onItemClickListener
    }

    /**
     * The refresh happens even when the list is null or empty, so with the default true the view
     * is still redrawn.
     */
    fun addItems(list: List<SearchHotWords>?, notifyChanged: Boolean = true) {
        if (!list.isNullOrEmpty()) {
            searchGuessList.addAll(list)
        }
        if (notifyChanged) {
            notifyDataSetChanged()
        }
    }

    /**
     * Unlike addItems, this does not refresh by default. The selection is reset to -1, so a later
     * list does not show the old position as selected.
     */
    fun clearItems(notifyChanged: Boolean = false) {
        searchGuessList.clear()
        if (notifyChanged) {
            notifyDataSetChanged()
        }
        selectedPosition = -1
    }

    /**
     * Refreshes only the rows affected. For example, moving from 2 to 5 redraws rows 5 and 2.
     * Tapping the selected row again does nothing.
     */
    private fun updateSelection(position: Int) {
        if (selectedPosition != position) {
            val oldSelectedPosition = selectedPosition
            selectedPosition = position
            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition)
            }
            if (oldSelectedPosition >= 0) {
                notifyItemChanged(oldSelectedPosition)
            }
        }
    }

    override fun getItemCount(): Int {
        return searchGuessList.size
    }

    override fun onBindViewHolder(
        holder: HotWordsViewHolder,
        position: Int
    ) {
        val item = searchGuessList[position]
        holder.nameView.text = StringUtils.fromHtml(item.keyWords ?: "")
        // The count is inserted with %d, so num must be an integer type.
        holder.numView.text = String.format("约%d条结果", item.num)

        val view = holder.layout
        // The listener is set again on each bind, so it captures this bind's item and position.
        view.setOnClickListener {
            val currentClickTime = System.currentTimeMillis()
            // A tap counts only if more than 800 ms have passed since the last recorded tap on
            // this row view, unless the view is Checkable. For example, taps at 1000 and 1500 ms
            // fire once.
            if (currentClickTime - ClickUtil.getLastClickTime(holder.layout) > 800L || view is Checkable) {
                // 记录上一次点击的时间
                ClickUtil.setLastClickTime(holder.layout, currentClickTime)
                itemClickListener?.onItemClick(item, position)
                updateSelection(position)
            }
        }
        // The selected state is set on every bind, because recycled holders still carry the state
        // of their previous row.
        view.isSelected = position == selectedPosition
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): HotWordsViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.search_item_hot_words, viewGroup, false)
        return HotWordsViewHolder(view)
    }

    interface OnItemClickListener {
        fun onItemClick(searchHotWords: SearchHotWords?, position: Int)
    }

    class HotWordsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layout: RelativeLayout = view.findViewById(R.id.rlItem)
        val nameView: TextView = view.findViewById(R.id.tvSearchName)
        val numView: TextView = view.findViewById(R.id.tvSearchNum)
    }
}
