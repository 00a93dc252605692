/*
 * Renders one shipping-time row per String item, reusing recycled row views through a holder kept
 * in the view's tag. The row at the stored selected position is drawn checked. setSelectedPosition
 * only records the index, so visible rows change only when getView runs for them again.
 */
package com.qihoo.mall.submitorder.dialog.shipping

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qihoo.mall.common.ui.list.BaseDataAdapter
import com.qihoo.mall.submitorder.R
import com.qihoo.mall.uikit.widget.checker.CheckedImageView

class SelectShippingTimeAdapter(context: Context) : BaseDataAdapter(context) {

    /**
     * Starts at 0, so the first time option shows as checked until another index is set.
     */
    private var selectedPosition: Int = 0

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var contentView: View?
        val holder: ViewHolder

        if (convertView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.submit_order_select_shipping_time_layout, parent, false)
            holder = ViewHolder(contentView)
            contentView.tag = holder
        } else {
            contentView = convertView
            holder = convertView.tag as ViewHolder
        }

        val data = getItem(position) as String?
        if (data != null) {
            holder.titleView.text = data
        }
        // Updated on every bind so that a recycled row drops the check state of its previous item.
        holder.selectorView.setChecked(selectedPosition == position)
        return contentView
    }

    private class ViewHolder(view: View) {
        val titleView = view.findViewById<TextView>(R.id.selectShippingTimeInfo)!!
        val selectorView = view.findViewById<CheckedImageView>(R.id.selectShippingTimeSelector)!!
    }
}
