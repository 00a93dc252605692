/*
 * Shows region entries from LocationDao as plain names and reports which one was tapped, along
 * with its position. Items sit in the adapter's own list: appendItems adds them and notifies by
 * default, and clearItems removes them. Each bind connects a throttled click on the name view to
 * the registered listener.
 */
package com.qihoo.mall.address.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.address.R
import com.qihoo.mall.common.storage.dao.LocationDao

class SelectAdapter(private val context: Context) : RecyclerView.Adapter<SelectAdapter.SelectViewHolder>() {
    private val items = arrayListOf<LocationDao.AreaItem>()
    private var listener: OnSelectListener? = null

    class SelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tvName)
    }

    interface OnSelectListener {
        fun onSelect(item: LocationDao.AreaItem?, index: Int)
    }

    /**
     * Indexes the list directly, so an out-of-range position throws; the null check in
     * onBindViewHolder only covers null entries.
     */
    private fun getItem(position: Int) = items[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.address_select_item, parent, false)
        return SelectViewHolder(itemView)
    }

    override fun getItemCount() = items.size

    fun setOnItemClickListener(onItemClickListener: OnSelectListener) {
        listener = onItemClickListener
    }

    override fun onBindViewHolder(holder: SelectViewHolder, position: Int) {
        val item = getItem(position)
        item?.let {
            holder.textView.text = it.name
            // Clicks within 800 ms of the previous one on the same view are ignored
            holder.textView.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ClickUtil.getLastClickTime(holder.textView) > 800L || holder.textView is Checkable) {
                    ClickUtil.setLastClickTime(holder.textView, currentTimeMillis)
                    // Reports the position captured at bind time; if no listener is set, the tap
                    // does nothing.
                    listener?.onSelect(item, position)
                }
            }
        }
    }

    /**
     * notifyChanged defaults to true here, unlike in AddressAdapter. Null or empty input adds
     * nothing but still notifies.
     */
    fun appendItems(newItems: List<LocationDao.AreaItem>?, notifyChanged: Boolean = true) {
        if (!newItems.isNullOrEmpty()) {
            items.addAll(newItems)
        }
        if (notifyChanged) {
            notifyDataSetChanged()
        }
    }

    /**
     * Passing false and then calling appendItems swaps in a new set of entries with one refresh.
     */
    fun clearItems(notifyChanged: Boolean) {
        items.clear()
        if (notifyChanged) {
            notifyDataSetChanged()
        }
    }
}
