/*
 * Renders each Category as a tab title and marks the tab at selectedIndex as selected. All rows
 * are rebound when the selection changes.
 */
package com.qihoo.mall.category

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qihoo.mall.common.ui.list.BaseDataAdapter

class CategoryTabAdapter(context: Context) : BaseDataAdapter(context) {

    /**
     * Starts at 0, so the first tab shows as selected until a click changes it.
     */
    private var selectedIndex = 0

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
    }

    override fun getView(i: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val holder: ViewHolder
        // Rows are recycled through convertView, with the ViewHolder kept in the view tag.
        // Selection is reassigned on every bind, so reused rows never keep an old highlight.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.category_tab_layout, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }
        // Assumes every added item is a Category; any other type fails this cast.
        with(getItem(i) as Category) {
            holder.titleView.text = name
            holder.titleView.isSelected = selectedIndex == i
        }
        return view
    }

    private class ViewHolder(view: View) {
        val titleView: TextView = view.findViewById(R.id.categoryTabTitle)
    }
}
