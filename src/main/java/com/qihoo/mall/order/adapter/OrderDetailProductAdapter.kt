/*
 * Fills the product rows of an order detail list. Each getView call either reuses a recycled row
 * through the ViewHolder kept in its tag or inflates a new one. It then fills the image, title,
 * price and count from the SubItem at that position. A tap on a row goes to a
 * ProductClickListener, which holds this adapter and the item and gets the adapter's context
 * through contextOf.
 */
package com.qihoo.mall.order.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.qihoo.mall.common.ui.list.BaseDataAdapter
import com.qihoo.mall.order.entity.SubItem

class OrderDetailProductAdapter(context: Context) :
    BaseDataAdapter(context) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder
        val view: View

        if (convertView == null) {
            view = LayoutInflater.from(context)
                .inflate(
                    R.layout.order_detail_product_item,
                    parent,
                    false
                )
            viewHolder =
                ViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            // The cast assumes every recycled view came from this adapter, since only inflated
            // rows get a ViewHolder tag.
            viewHolder = convertView.tag as ViewHolder
        }

        // If the item is null, nothing below runs and the row is returned as it is.
        val subItem = getItem(position) as SubItem?

        subItem?.let { item ->
            val clickView = viewHolder.itemLayout
            // A new listener is attached on each bind, so a recycled row opens the product now
            // shown rather than an earlier one. 800 ms is the shortest gap allowed between
            // accepted clicks.
            clickView.setOnClickListener(
                ProductClickListener(
                    clickView,
                    800L,
                    this,
                    item
                )
            )
            Glide.with(context).load(item.img).centerCrop().dontAnimate().into(viewHolder.pic)
            viewHolder.title.text = item.title
            // The localized format string gets itemPrice as its only argument. The count line
            // below uses itemCount the same way.
            viewHolder.price.text = String.format(
                context.getString(R.string.order_detail_product_price),
                item.itemPrice)
            viewHolder.count.text = String.format(
                context.getString(R.string.order_detail_product_count),
                item.itemCount)
        }

        return view
    }

    /**
     * Looks up the row's child views once per inflated view. The !! makes a layout missing any of
     * these ids fail right here.
     */
    private class ViewHolder(itemView: View) {
        val itemLayout: LinearLayout
        val pic: ImageView
        val title: TextView
        val price: TextView
        val count: TextView

        init {
            itemLayout = itemView.findViewById<LinearLayout>(R.id.llItem)!!
            pic = itemView.findViewById<ImageView>(R.id.ivPic)!!
            title = itemView.findViewById<TextView>(R.id.tvTitle)!!
            price = itemView.findViewById<TextView>(R.id.tvPrice)!!
            count = itemView.findViewById<TextView>(R.id.tvCount)!!
        }
    }

    companion object {
        // gives the click listener access to the adapter's protected context
        @JvmStatic
        fun contextOf(adapter: OrderDetailProductAdapter): Context = adapter.context
    }

}
