/*
 * Renders each points record as a list row, reusing rows through a holder cached in the view's
 * tag. getView inflates a row only when no recycled view is passed, then fills the title, time and
 * signed amount from the item at that position.
 */
package com.qihoo.mall.points.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.qihoo.frame.utils.util.DateFormatter
import com.qihoo.mall.common.ui.list.BaseDataAdapter
import com.qihoo.mall.data.points.Point
import com.qihoo.mall.points.R

class MyPointsListAdapter constructor(context: Context) : BaseDataAdapter(context) {

    class ViewHolder constructor(view: View) {
        val title: TextView = view.findViewById(R.id.item_my_points_title) as TextView
        val time: TextView = view.findViewById(R.id.item_my_points_time) as TextView
        val number: TextView = view.findViewById(R.id.item_my_points_number) as TextView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.points_item_my_points, null)
            // The holder looks up the three TextViews once, and storing it in the tag lets later
            // calls skip findViewById.
            holder = ViewHolder(convertView!!)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        val point = getItem(position) as Point?
        if (point != null) {
            holder.title.text = point.description
            // Requires a non-null time, since the !! throws otherwise.
            holder.time.text = DateFormatter.format("yyyy-MM-dd HH:mm", point.time!!)
            // Type 0 is shown as a gain (+), any other type as a deduction (-)
            val isPlus = point.type == 0
            holder.number.text = String.format("%s%s", if (isPlus) "+" else "-", point.num)
            // The enabled state marks gains: type 0 with num 5 shows "+5" enabled, while type 1
            // shows "-5" disabled.
            holder.number.isEnabled = isPlus
        }

        return convertView!!
    }
}
