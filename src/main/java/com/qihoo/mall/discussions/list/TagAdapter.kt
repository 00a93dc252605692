/*
 * Shows discussion tags as labels reading "name(count)", with each label's selected state taken
 * from its tag. Clicks are debounced per view through ClickUtil. Only clicks on tags that are not
 * yet selected reach the DiscussionTagListener. This adapter only reports the click; it does not
 * change selection state itself.
 */
package com.qihoo.mall.discussions.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.ui.list.HeaderFooterAdapter
import com.qihoo.mall.discussions.R
import com.qihoo.mall.discussions.data.DiscussionTag

class TagAdapter(private val context: Context) : HeaderFooterAdapter<DiscussionTag>() {

    private var listener: DiscussionTagListener? = null

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.discussions_list_header_item_layout, parent, false)
        return TagViewHolder(view)
    }

    /**
     * Returns this adapter so it can be created and wired in one expression.
     */
    fun setOnTagSelectedListener(listener: DiscussionTagListener): TagAdapter {
        this.listener = listener
        return this
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is TagViewHolder) {
            return
        }
        getItem(position)?.let { type ->
            holder.label.isSelected = type.selected
            // For example, the name "Price" with a count of 12 shows as "Price(12)".
            holder.label.text = String.format("%s(%s)", type.name, type.count)
            holder.label.setOnClickListener(TagClickListener(holder.label, 800, type, this, holder))
        }
    }

    class TagViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * The item layout's root must be a TextView, or this cast throws.
         */
        val label: TextView = item as TextView
    }

    class TagClickListener(
        private val target: View,
        private val intervalMillis: Long,
        private val tag: DiscussionTag,
        private val adapter: TagAdapter,
        private val holder: RecyclerView.ViewHolder
    ) :
        View.OnClickListener {
        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            // Ignore repeated clicks within the interval, unless the view is checkable.
            if (currentTimeMillis - ClickUtil.getLastClickTime(target) > intervalMillis || target is Checkable) {
                ClickUtil.setLastClickTime(target, currentTimeMillis)
                // Clicking a tag that is already selected does nothing. A missing listener also
                // makes the click a no-op.
                if (!tag.selected) {
                    adapter.listener?.onTagClick(tag)
                }
            }
        }
    }
}
