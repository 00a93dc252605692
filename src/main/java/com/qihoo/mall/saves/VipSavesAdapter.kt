/*
 * Shows a list of VipSaveInfo entries, each row with a title and an info text rendered from HTML.
 * It inflates a row only when no recycled view is offered, and keeps the row's view lookups in a
 * holder stored in the view's tag so that reused rows skip them.
 */
package com.qihoo.mall.saves

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.mall.common.ui.list.BaseDataAdapter

class VipSavesAdapter(context: Context) : BaseDataAdapter(context) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val itemView: View
        val viewHolder: ViewHolder
        // A fresh row gets its holder stored in its tag, which the else branch reads back when the
        // same view is recycled.
        if (convertView == null) {
            itemView =
                LayoutInflater.from(context).inflate(R.layout.saves_vip_item, parent, false)
            viewHolder = ViewHolder(itemView)
            itemView.tag = viewHolder
        } else {
            itemView = convertView
            viewHolder = convertView.tag as ViewHolder
        }
        getItem(position)?.let {
            // Every item is cast to VipSaveInfo, so the data set given to the base adapter must
            // hold only that type.
            viewHolder.titleView.text = (it as VipSaveInfo).title
            // Info is set to empty rather than left alone, because a recycled row would otherwise
            // keep the previous entry's text.
            if (it.info.isNullOrBlank()) {
                viewHolder.infoView.text = ""
            } else {
                val info = StringUtils.fromHtml(it.info)
                viewHolder.infoView.text = info
            }
        }
        return itemView
    }

    data class VipSaveInfo(val title: String?, val info: String?)

    private class ViewHolder(itemView: View) {
        /**
         * The `!!` makes building the holder throw at once if the row layout lacks this id.
         */
        val titleView: TextView = itemView.findViewById<TextView>(R.id.vipSaveTitle)!!
        val infoView: TextView = itemView.findViewById<TextView>(R.id.vipSaveInfo)!!
    }
}
