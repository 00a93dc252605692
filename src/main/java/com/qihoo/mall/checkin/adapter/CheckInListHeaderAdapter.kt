/*
 * Renders header cells that show each item as a String title. The TextView is cached in a
 * HeaderViewHolder stored in the view's tag, so recycled views skip the lookup.
 */
package com.qihoo.mall.checkin.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qihoo.mall.common.ui.list.BaseDataAdapter

internal class CheckInListHeaderAdapter(context: Context) : BaseDataAdapter(context) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: HeaderViewHolder?
        val view: View
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.checkin_item_check_in_date_header, null)
            holder = HeaderViewHolder()
            holder.title = view.findViewById(R.id.item_check_in_date_header)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as HeaderViewHolder
        }
        // A null item leaves the recycled view's previous title unchanged.
        val title = getItem(position) as String?
        if (title != null) {
            holder.title!!.text = title
        }
        return view
    }

    private inner class HeaderViewHolder {
        var title: TextView? = null
    }
}
