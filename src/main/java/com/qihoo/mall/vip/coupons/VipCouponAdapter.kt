/*
 * Fills a list view with VipCoupon rows, each inflated from vip_item_coupon. A ViewHolder kept in
 * the row's tag lets recycled rows skip the view lookups. Binding a row sets the title from minus
 * and builds an offer line from full and minus. It also sets the comment, a date range when both
 * times are present, and the button text and taken icon from can_take.
 */
package com.qihoo.mall.vip.coupons

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.qihoo.frame.utils.util.DateFormatter
import com.qihoo.mall.common.ui.list.BaseDataAdapter
import com.qihoo.mall.vip.R

class VipCouponAdapter(context: Context) : BaseDataAdapter(context) {

    /**
     * Looks up all six child views once for each inflated row. The !! makes a row fail at once if
     * the layout lacks any of these ids.
     */
    class ViewHolder(view: View) {
        val titleView = view.findViewById<TextView>(R.id.vipCouponTitle)!!
        val infoView = view.findViewById<TextView>(R.id.vipCouponInfo)!!
        val areaView = view.findViewById<TextView>(R.id.vipCouponArea)!!
        val dateView = view.findViewById<TextView>(R.id.vipCouponDate)!!
        val buttonView = view.findViewById<TextView>(R.id.vipCouponButton)!!
        val takenView = view.findViewById<ImageView>(R.id.vipCouponTaken)!!
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val itemView: View
        val holder: ViewHolder
        // A new row is inflated without being attached to the parent. Recycled rows read their
        // holder back from the tag, so the tag has to be set each time a row is inflated.
        if (convertView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.vip_item_coupon, parent, false)
            holder = ViewHolder(itemView)
            itemView.tag = holder
        } else {
            itemView = convertView
            holder = itemView.tag as ViewHolder
        }
        // A null item skips binding, so a recycled row keeps whatever it showed before.
        val item = getItem(position) as VipCoupon?
        if (item != null) {
            holder.titleView.text = item.minus
            // A positive full amount gives, for example, full "100" and minus "20" as "满100减20".
            // An empty or zero full gives "立减20". A non-numeric full counts as zero.
            holder.infoView.text = if (!TextUtils.isEmpty(item.full) && (item.full!!.toDoubleOrNull() ?: 0.0) > 0)
                String.format("满%s减%s", item.full, item.minus) else String.format("立减%s", item.minus)
            holder.areaView.text = item.comment
            // Dates are set only when both times are present; both are parsed as Long before
            // formatting. Otherwise the date text is cleared.
            if (!TextUtils.isEmpty(item.start_time) && !TextUtils.isEmpty(item.end_time)) {
                // Both times must be whole numbers written as text, because toLong is applied to
                // them before formatting.
                val text = String.format("%s - %s"
                        , DateFormatter.formatDate(item.start_time!!.toLong())
                        , DateFormatter.formatDate(item.end_time!!.toLong()))
                holder.dateView.text = text
            } else {
                holder.dateView.text = ""
            }
            val text: String
            // Only true counts as takeable: it hides the taken icon and shows "立即领取". Null or
            // false shows the icon and "立即使用".
            if (item.can_take == true) {
                holder.takenView.visibility = View.GONE
                text = String.format("%s", "立即领取")
            } else {
                holder.takenView.visibility = View.VISIBLE
                text = String.format("%s", "立即使用")
            }
            holder.buttonView.text = text
        }
        return itemView
    }
}
