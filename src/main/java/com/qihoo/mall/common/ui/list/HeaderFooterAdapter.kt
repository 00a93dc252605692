/*
 * Lays out a RecyclerView as headers, then items, then footers, with each header and footer
 * supplied by a ViewBinder. Adapter positions are translated by subtracting the header count, and
 * for footers the item count as well. Negative view types encode which header or footer built a
 * holder, and onCreateViewHolder decodes them, so every negative type is routed away from
 * createItemViewHolder. Mutators call notifyDataSetChanged only when asked.
 */
package com.qihoo.mall.common.ui.list

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import kotlin.math.abs

abstract class HeaderFooterAdapter<T>(private val viewType: Int = 1) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    /**
     * Holders that implement this interface get onRecycled from onViewRecycled.
     */
    interface Recyclable {

        fun onRecycled()
    }

    private val items = ArrayList<T>()
    private val headers = ArrayList<ViewBinder>()
    private val footers = ArrayList<ViewBinder>()

    /**
     * Returns the live backing list, so changes made through it bypass any notification.
     */
    fun getItems(): ArrayList<T> {
        return items
    }

    fun getItem(position: Int): T? {
        return items.getOrNull(position)
    }

    /**
     * An empty or null list still triggers a notification when notify is true.
     */
    fun addItems(list: List<T>?, notify: Boolean = true) {
        if (list.isNullOrEmpty()) {
            if (notify) notifyDataSetChanged()
            return
        }
        items.addAll(list)
        if (notify) notifyDataSetChanged()
    }

    /**
     * Positions outside the item range are ignored, and no notification is sent for them.
     */
    fun removeItem(position: Int, notify: Boolean = true) {
        if (position in 0 until items.size) {
            items.removeAt(position)
            if (notify) notifyDataSetChanged()
        }
    }

    fun addHeader(header: ViewBinder, notify: Boolean) {
        // ArrayList.add always returns true, so notify alone decides whether observers hear of the
        // change.
        if (headers.add(header) && notify) {
            notifyDataSetChanged()
        }
    }

    fun addFooter(footer: ViewBinder, notify: Boolean) {
        if (footers.add(footer) && notify) {
            notifyDataSetChanged()
        }
    }

    /**
     * Unlike the other mutators, this one defaults to not notifying.
     */
    fun clearItems(notify: Boolean = false) {
        items.clear()
        if (notify) notifyDataSetChanged()
    }

    final override fun getItemCount(): Int {
        return headers.size + items.size + footers.size
    }

    // Headers get the odd negative view type -(2 * index + 1) and footers the even negative view type
    // -(2 * index + 2), so the kind and index can be recovered later.
    final override fun getItemViewType(position: Int): Int {
        return when {
            position < headers.size -> -2 * position - 1
            // With 2 headers, position 2 maps to item 0 and asks getItemType for its type.
            position - headers.size < items.size -> getItemType(position - headers.size)
            else -> -2 * (position - headers.size - items.size) - 2
        }
    }

    /**
     * Overrides must return values of 0 or more, since negative types are decoded as headers or
     * footers.
     */
    open fun getItemType(position: Int): Int {
        return 0
    }

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            // A header binder receives its own index among the headers, not the adapter position.
            position < headers.size -> headers[position].bindViewHolder(holder, position)
            position - headers.size < items.size -> bindItemViewHolder(holder, position - headers.size)
            else -> footers[position - headers.size - items.size].bindViewHolder(
                holder,
                position - headers.size - items.size
            )
        }
    }

    final override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType < 0) {
            // Reverses the encoding. With 2 headers and 5 items, position 7 is footer 0 with type -2,
            // which gives index 1 and footer 0.
            val index: Int = abs(viewType) - 1
            val holder: RecyclerView.ViewHolder
            val layoutParams: ViewGroup.LayoutParams?
            if (index % 2 == 0) {
                // An even index means a header: for example, type -3 gives index 2, which is
                // header 1.
                holder = headers[index / 2].createViewHolder(viewGroup, index / 2)
                layoutParams = holder.itemView.layoutParams
            } else {
                // The footer index comes from the view type alone, independent of header and item counts.
                val position: Int = index / 2
                holder = footers[position].createViewHolder(viewGroup, position)
                layoutParams = holder.itemView.layoutParams
            }
            // Only staggered-grid layout params are changed; holders in any other layout are
            // returned as they are.
            if (layoutParams !is StaggeredGridLayoutManager.LayoutParams) {
                return holder
            }
            // Headers and footers span the full width in staggered grids.
            layoutParams.setFullSpan(true)
            return holder
        }
        return createItemViewHolder(viewGroup, viewType)
    }

    final override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is Recyclable) {
            holder.onRecycled()
        }
    }

    abstract fun createItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    /**
     * createViewHolder receives the binder's index in the header or footer list as its viewType
     * argument.
     */
    abstract class ViewBinder {

        abstract fun createViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder

        abstract fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    }
}
