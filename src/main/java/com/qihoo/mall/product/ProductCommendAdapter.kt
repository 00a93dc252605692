/*
 * Shows recommended products as rows with an image, a title and prices, and a tap opens the
 * product page through ARouter. Rows come from an internal list that addProducts fills and
 * clearProducts empties, and each of these redraws only when asked. Binding compares the three
 * price strings to decide whether the market price or the vip price is shown, so that at most one
 * of them stays visible.
 */
package com.qihoo.mall.product

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.mall.data.product.SimpleProductE

class ProductCommendAdapter(private val context: Context) :
    androidx.recyclerview.widget.RecyclerView.Adapter<ProductCommendAdapter.ProductCommendViewHolder>() {

    private val products = arrayListOf<SimpleProductE>()

    class ProductCommendViewHolder(val view: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

        val image: ImageView = view.findViewById<ImageView>(R.id.productCommendImage)!!
        val title: TextView = view.findViewById<TextView>(R.id.productCommendTitle)!!
        val price: TextView = view.findViewById<TextView>(R.id.productCommendPrice)!!
        val marketPrice: TextView = view.findViewById<TextView>(R.id.productCommendPriceMarket)!!
        val vipPrice: TextView = view.findViewById<TextView>(R.id.productCommendPriceVip)!!

    }

    /**
     * Positions out of range give null, and onBindViewHolder then leaves the recycled row as it
     * was.
     */
    private fun getItem(pos: Int) = products.getOrNull(pos)

    fun addProducts(item: List<SimpleProductE>?, notify: Boolean = true) {
        if (!item.isNullOrEmpty()) {
            products.addAll(item)
        }
        if (notify) {
            notifyDataSetChanged()
        }
    }

    fun clearProducts(notify: Boolean = false) {
        products.clear()
        if (notify) {
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return products.size
    }

    override fun onBindViewHolder(holder: ProductCommendViewHolder, position: Int) {
        val item = getItem(position)
        if (item != null) {
            val view = holder.view
            // The listener is replaced on every bind so that it opens the product now bound to
            // this row. After an accepted tap at 1000 ms, a tap at 1700 ms is dropped and one at
            // 1900 ms goes through.
            view.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // ignore repeated clicks within 800 ms, except on checkable views
                if (currentTimeMillis - ClickUtil.getLastClickTime(view) > 800L || view is Checkable) {
                    ClickUtil.setLastClickTime(view, currentTimeMillis)
                    ARouter.getInstance().build("/product/product").withString("id", item.id)
                        .navigation(context)
                }
            }

            // Only the first image is used; an empty image list passes null to Glide.
            Glide.with(context).load(item.images.getOrNull(0))
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.default_loading_product_image)
                .error(R.drawable.default_loading_product_image_error)
                .centerCrop()
                .dontAnimate()
                .into(holder.image)

            // A blank title is set to empty text so that a recycled row does not keep an earlier
            // product's title.
            if (item.title.isBlank()) {
                holder.title.text = ""
            } else {
                holder.title.text = StringUtils.fromHtml(item.title)
            }
            holder.price.text = context.getString(R.string.price, PriceFormatter.formatString(item.price))
            // The market price appears only when it is present and the selling price is below it,
            // for example a price of 100 with a market price of 120.
            holder.marketPrice.visibility = if (!StringUtils.isEmptyOrPlaceholder(item.marketPrice) &&
                StringUtils.isFloatLessThan(item.price, item.marketPrice)) View.VISIBLE else View.GONE
            if (holder.marketPrice.visibility == View.VISIBLE) {
                holder.marketPrice.text = context.getString(R.string.price, PriceFormatter.formatString(item.marketPrice))
                // Assigning flags replaces the paint's other flags and keeps only strike-through
                // and anti-aliasing.
                holder.marketPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            }
            // The vip price appears only when it is present and below the selling price, for
            // example vip 90 against a price of 100.
            holder.vipPrice.visibility = if (!StringUtils.isEmptyOrPlaceholder(item.vipPrice) &&
                StringUtils.isFloatLessThan(item.vipPrice, item.price)) View.VISIBLE else View.GONE
            if (holder.vipPrice.visibility == View.VISIBLE) {
                holder.vipPrice.text = context.getString(R.string.price, PriceFormatter.formatString(item.vipPrice))
            }
            // When both qualify, only one is kept. With price 100, market 120 and vip 90, vip 90
            // is below 120, so the market price is hidden and the vip price stays.
            if (holder.marketPrice.visibility == View.VISIBLE && holder.vipPrice.visibility == View.VISIBLE) {
                if (StringUtils.isFloatLessThan(item.vipPrice, item.marketPrice)) {
                    holder.marketPrice.visibility = View.GONE
                } else {
                    holder.vipPrice.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ProductCommendViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.product_commend_layout, viewGroup, false)
        return ProductCommendViewHolder(view)
    }
}
