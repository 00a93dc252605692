/*
 * Supplies the rows of the product list nested in each exchange order, reusing each inflated row
 * together with its ViewHolder through the view's tag. Items come from BaseDataAdapter's getItem
 * and are cast to SimpleProductG. Each row shows the product image, title and count, and a tap
 * opens the product page route with the product id.
 */
package com.qihoo.mall.exchange.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.ui.list.BaseDataAdapter
import com.qihoo.mall.data.product.SimpleProductG
import com.qihoo.mall.exchange.R

class ExchangeProductAdapter(context: Context) : BaseDataAdapter(context) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View
        val holder: ViewHolder
        // A row is inflated only when there is nothing to recycle. Its holder is stored in the tag
        // so that later calls skip the findViewById lookups.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.exchange_product_item, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        // When the item is null, the row is returned without being rebound.
        getItem(position)?.let {
            val item = it as SimpleProductG
            val itemLayout = holder.itemLayout
            // The listener is set on each call, so a reused row navigates to its current product.
            itemLayout.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // ignore repeated clicks within 800 ms
                if (currentTimeMillis - ClickUtil.getLastClickTime(itemLayout) > 800L || itemLayout is Checkable) {
                    ClickUtil.setLastClickTime(itemLayout, currentTimeMillis)
                    item.apply {
                        ARouter.getInstance().build("/product/product").withString("id", item.id)
                            .navigation(context)
                    }
                }
            }
            Glide.with(context).load(item.image).centerCrop().dontAnimate().into(holder.productImage)
            holder.titleText.text = item.title
            // A null num fills the format with an empty string.
            holder.countText.text = String.format(context.getString(R.string.exchange_list_product_count), item.num ?: "")
        }

        return view
    }

    /**
     * Each !! makes a row that lacks one of these ids fail as soon as the row is inflated.
     */
    private class ViewHolder(view: View) {
        val itemLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.llItem)!!
        val productImage: ImageView = view.findViewById<ImageView>(R.id.ivPic)!!
        val titleText: TextView = view.findViewById<TextView>(R.id.tvTitle)!!
        val countText: TextView = view.findViewById<TextView>(R.id.tvCount)!!
    }
}
