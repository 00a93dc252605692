/*
 * Keeps an untyped, append-only item list behind a ListView-style BaseAdapter and notifies
 * observers when it changes. getView returns null here, so subclasses are expected to supply rows.
 */
package com.qihoo.mall.common.ui.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * The getter is renamed to baseContext because the default getter name would clash with the
 * getContext() method declared below.
 */
abstract class BaseDataAdapter(@get:JvmName("baseContext") protected val context: Context) : BaseAdapter() {

    private val items = ArrayList<Any>()

    /**
     * Returns this so a reset can be chained; notify set to false lets a caller refill the list
     * and notify only once.
     */
    fun reset(notify: Boolean = true): BaseDataAdapter {
        items.clear()
        if (notify) notifyDataSetChanged()
        return this
    }

    protected open fun getContext(): Context = context

    fun getItems(): List<Any> = items

    /**
     * Notifies whenever the list is non-empty, even if the passed item was null and nothing was
     * added.
     */
    fun addItem(item: Any?) {
        if (item != null) {
            items.add(item)
        }
        if (items.size > 0) {
            notifyDataSetChanged()
        }
    }

    fun addItems(list: List<Any>?) {
        if (!list.isNullOrEmpty()) {
            items.addAll(list)
            notifyDataSetChanged()
        }
    }

    fun addItemsWithNotify(list: List<Any>?, notify: Boolean) {
        if (list.isNullOrEmpty()) return
        items.addAll(list)
        if (notify) {
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any? {
        val count: Int = getCount()
        // Out-of-range positions, such as -1 or count, return null instead of throwing.
        return if (position < 0 || count <= position) null else items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        return null
    }
}
