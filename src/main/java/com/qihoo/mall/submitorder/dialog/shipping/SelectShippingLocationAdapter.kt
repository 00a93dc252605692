/*
 * Renders one pickup-location row per list item, inflating the row layout only when no recycled
 * view is offered and keeping its subviews in a holder stored in the view's tag. Each row shows
 * the title and address of a SelectShippingDialog.PickUpLocationData item. The row whose index
 * equals the stored selected position is drawn checked. setSelectedPosition only records the
 * index, so rows already on screen change only when getView runs for them again.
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

class SelectShippingLocationAdapter(context: Context) : BaseDataAdapter(context) {

    /**
     * Index of the checked row. It starts at 0, so the first row shows as checked before
     * setSelectedPosition is ever called.
     */
    private var selectedPosition: Int = 0

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var contentView: View?
        val holder: ViewHolder

        if (convertView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.submit_order_select_shipping_location_layout, parent, false)
            holder = ViewHolder(contentView)
            contentView.tag = holder
        } else {
            contentView = convertView
            holder = convertView.tag as ViewHolder
        }

        val data = getItem(position) as SelectShippingDialog.PickUpLocationData?
        if (data != null) {
            holder.titleView.text = data.title
            holder.infoView.text = data.address
        }
        // Set on every bind, even for null data, because a recycled row may still carry the check
        // state of the item it showed before.
        holder.selectorView.setChecked(selectedPosition == position)
        return contentView
    }

    private class ViewHolder(view: View) {
        val titleView = view.findViewById<TextView>(R.id.selectShippingLocationTitle)!!
        val infoView = view.findViewById<TextView>(R.id.selectShippingLocationInfo)!!
        val selectorView = view.findViewById<CheckedImageView>(R.id.selectShippingLocationSelector)!!
    }
}
