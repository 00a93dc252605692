/*
 * Rows are kept as MultiTypeItem values in one list, and each type has a layout and a holder class
 * from register. RecyclerView asks each row for its type, builds a holder for that type by
 * reflection, binds the row's data to it, and then passes attach, detach and recycle calls on to
 * the holder.
 */
package com.qihoo.mall.uikit.widget.recycler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.mall.uikit.widget.recycler.holder.BaseItemHolder

/** The holders of a MultiTypeAdapter go under this name too. */
typealias MultiTypeViewHolder = BaseItemHolder

/**
 * A list of rows of several types: each type is registered with its layout and its holder class,
 * which is built from the inflated view and binds the row's data.
 */
open class MultiTypeAdapter<VH : BaseItemHolder>(val context: Context) : RecyclerView.Adapter<VH>() {

    /**
     * Both maps are keyed by view type. register must have run for every type an added item
     * carries, or getValue in onCreateViewHolder throws.
     */
    private val layouts = HashMap<Int, Int>()
    private val holders = HashMap<Int, Class<out BaseItemHolder>>()
    private val items = ArrayList<MultiTypeItem>()

    fun register(type: Int, layoutRes: Int, holderClass: Class<out BaseItemHolder>) {
        layouts[type] = layoutRes
        holders[type] = holderClass
    }

    fun addItem(item: MultiTypeItem, notify: Boolean) {
        items.add(item)
        // The new item is always at the end, so its position is the size less one. With notify
        // false, the caller must tell the adapter of the change itself.
        if (notify) notifyItemInserted(items.size - 1)
    }

    fun removeItem(item: MultiTypeItem, notify: Boolean) {
        // indexOf finds the first item equal to this one, and an item not in the list is ignored.
        // MultiTypeItem does not override equals, so only the same instance matches.
        val index = items.indexOf(item)
        if (index >= 0) {
            items.removeAt(index)
            if (notify) notifyItemRemoved(index)
        }
    }

    /**
     * Throws NoSuchElementException when the list is empty.
     */
    fun lastItem(): MultiTypeItem = items.last()

    fun clearItems(notify: Boolean) {
        items.clear()
        if (notify) notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].type

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(layouts.getValue(i), parent, false)
        val holderClass = holders.getValue(i)
        // The holder class must declare a constructor that takes just a View. Making it accessible
        // lets non-public constructors be called too, and the cast to VH is unchecked.
        val constructor = holderClass.getDeclaredConstructor(android.view.View::class.java)
        constructor.isAccessible = true
        return constructor.newInstance(view) as VH
    }

    override fun onBindViewHolder(holder: VH, i: Int) {
        // Holders bind with the adapter's context, not the parent view's.
        holder.bind(context, items[i].data)
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        holder.onViewAttached()
    }

    override fun onViewDetachedFromWindow(holder: VH) {
        super.onViewDetachedFromWindow(holder)
        holder.onViewDetached()
    }

    override fun onViewRecycled(holder: VH) {
        super.onViewRecycled(holder)
        holder.recycle()
    }
}
