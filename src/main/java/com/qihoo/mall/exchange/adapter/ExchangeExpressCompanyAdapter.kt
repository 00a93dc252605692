/*
 * Lists express company names as single text rows. Each row is inflated once, its TextView is
 * cached in a holder kept in the view tag, and recycled rows reuse it. Items are read as nullable
 * Strings.
 */
package com.qihoo.mall.exchange.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qihoo.mall.common.ui.list.BaseDataAdapter
import com.qihoo.mall.exchange.R

class ExchangeExpressCompanyAdapter(context: Context) : BaseDataAdapter(context) {

    /**
     * A null item skips binding, so a recycled row keeps the text it showed before.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ExpressCompanyViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.exchange_express_address_item, parent, false)
            holder = ExpressCompanyViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ExpressCompanyViewHolder
        }
        (getItem(position) as String?)?.let { it -> holder.nameView.text = it }
        return view
    }

    private class ExpressCompanyViewHolder(view: View) {
        /**
         * The row layout must contain tvName; the non-null assertion throws otherwise.
         */
        val nameView: TextView = view.findViewById<TextView>(R.id.tvName)!!
    }
}
