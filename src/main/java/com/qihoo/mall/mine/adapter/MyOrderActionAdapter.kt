/*
 * Builds order-action rows from OrderAction values, each showing a drawable icon, a name and a
 * notify badge. A row is inflated only when no view is passed in, and it is reused through a
 * ViewHolder kept in the view's tag.
 */
package com.qihoo.mall.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.qihoo.mall.common.ui.list.BaseDataAdapter

class MyOrderActionAdapter(context: Context) : BaseDataAdapter(context) {
    private class ViewHolder(view: View) {
        val icon = view.findViewById<ImageView>(R.id.orderActionIcon)!!
        val name = view.findViewById<TextView>(R.id.orderActionName)!!
        val notify = view.findViewById<TextView>(R.id.orderActionNotify)!!

    }

    /**
     * The icon is a drawable resource id and notify is the badge count; type is not read by this
     * adapter.
     */
    data class OrderAction(val icon: Int, val name: String, val type: Int, var notify: Int)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var holder: ViewHolder
        var convertView = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.mine_item_my_order_action, parent, false)
            holder = ViewHolder(convertView)
            convertView!!.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        /**
         * A null item skips binding, so a recycled row keeps its previous icon, name and badge.
         */
        val action = getItem(position) as OrderAction?
        if (action != null) {
            holder.icon.setImageResource(action.icon)
            holder.name.setText(action.name)
            // A zero or negative count hides the badge with INVISIBLE, which keeps its space in
            // the row so the layout does not shift.
            holder.notify.setVisibility(if (action.notify > 0) View.VISIBLE else View.INVISIBLE)
            // Counts above 999 are shortened to an ellipsis. For example, 1000 shows "...", 999
            // shows "999", and 0 still sets "0" on the hidden badge.
            if (action.notify > 999) {
                holder.notify.setText("...")
            } else {
                holder.notify.setText(action.notify.toString() + "")
            }
        }
        return convertView!!
    }
}
