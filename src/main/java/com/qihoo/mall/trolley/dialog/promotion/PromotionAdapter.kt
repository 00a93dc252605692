/*
 * Binds each promotion to a row with its title and a checkbox that mirrors the item's selected
 * flag. The adapter never changes flags itself: checkbox changes and row taps are forwarded to the
 * listener, which updates the items and refreshes the list. getSelectedItems reads the flags back
 * for the caller.
 */
package com.qihoo.mall.trolley.dialog.promotion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.utils.util.lastClickTime
import com.qihoo.mall.data.trolley.PromotionSimpleItem

/**
 * 修改promotion选项Adapter
 *
 */
class PromotionAdapter(
    private val context: Context,
    private val items: List<PromotionSimpleItem>
) :
    RecyclerView.Adapter<PromotionAdapter.PromotionViewHolder>() {
    var listener: OnPromotionSelectListener? = null
        private set

    private fun getItem(i: Int): PromotionSimpleItem? {
        // Out-of-range positions give null, and bindPromotion then leaves the recycled row
        // unchanged.
        return if (i < 0 || i > items.size - 1) null else items[i]
    }

    override fun onCreateViewHolder(group: ViewGroup, i: Int): PromotionViewHolder {
        return inflateViewHolder(group, i)
    }

    override fun onBindViewHolder(holder: PromotionViewHolder, i: Int) {
        bindPromotion(holder, i)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns a new list in display order; it is empty when no flag is set.
     */
    fun getSelectedItems(): List<PromotionSimpleItem> {
        val selectItems = ArrayList<PromotionSimpleItem>()
        for (item in items) {
            if (item.selected) {
                selectItems.add(item)
            }
        }
        return selectItems
    }

    fun setOnPromotionSelectListener(listener: OnPromotionSelectListener) {
        this.listener = listener
    }

    private fun inflateViewHolder(group: ViewGroup, viewType: Int): PromotionViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val rootView = layoutInflater.inflate(
            R.layout.trolley_promotion_dialog_item, group, false
        )
        return PromotionViewHolder(rootView)
    }

    private fun bindPromotion(holder: PromotionViewHolder, pos: Int) {
        val item = getItem(pos)
        if (item != null) {
            // Detaching the listener first keeps the programmatic isChecked change from firing a
            // selection callback during binding.
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.isChecked = item.selected
            // The new checked state is ignored and true is always reported, so tapping a checked
            // box keeps it selected instead of clearing it.
            holder.checkBox.setOnCheckedChangeListener { _, _ ->
                listener?.onPromotionSelected(item, true)
            }
            val itemView = holder.view
            itemView.setOnClickListener {
                // Ignore repeated clicks within 800 ms, except on checkable views
                val currentTimeMillis = System.currentTimeMillis()
                // For example, clicks at 1000 ms and 1500 ms: the second is dropped because the
                // gap of 500 is not over 800. A click at 1900 ms passes.
                if (currentTimeMillis - itemView.lastClickTime > 800L || itemView is Checkable) {
                    itemView.lastClickTime = currentTimeMillis
                    listener?.onPromotionSelected(item, true)
                }
            }
            holder.titleView.text = item.title
        }
    }

    class PromotionViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox = view.findViewById<CheckBox>(R.id.checkBox)!!
        val titleView: TextView = view.findViewById<TextView>(R.id.tvPromotionTitle)!!
    }

    /**
     * The adapter always passes true for selected.
     */
    interface OnPromotionSelectListener {
        fun onPromotionSelected(itemSelect: PromotionSimpleItem, selected: Boolean)
    }
}
