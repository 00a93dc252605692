/*
 * Fills a RecyclerView with product rows showing image, title, price and, when higher, a
 * struck-through market price. Callers append to the shared products list through addProducts, and
 * onBindViewHolder reads it by position into a ProductViewHolder whose views are found once at
 * creation. Taps on a row's image pass through ProductClickListener, which drops rapid repeats and
 * opens the product url through the IRedirect service.
 */
package com.qihoo.mall.home.channel.fixed

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.data.product.SimpleProductB
import com.qihoo.mall.home.R

class ProductListAdapter(private val context: Context) : RecyclerView.Adapter<ProductListAdapter.ProductViewHolder>() {

    private val products = ArrayList<SimpleProductB>()

    fun getItem(position: Int): SimpleProductB? {
        return products.get(position)
    }

    /**
     * Appends rather than replaces, and null or empty data adds nothing. With refresh = false the
     * caller must call notifyDataSetChanged itself later.
     */
    fun addProducts(data: List<SimpleProductB>?, refresh: Boolean = true) {
        data?.takeIf { it.isNotEmpty() }?.apply { this@ProductListAdapter.products.addAll(this) }
        if (refresh) {
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val root = LayoutInflater.from(context).inflate(R.layout.home_category_products_list_item_layout, parent, false)
        return ProductViewHolder(root)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val product = getItem(position) ?: return
        Glide.with(context)
                .load(product.image)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.default_loading_product_image)
                .error(R.drawable.default_loading_product_image)
                .dontAnimate()
                .centerCrop()
                .into(holder.image)
        // Built anew on every bind, since a recycled holder must route to the product now bound to
        // it.
        val click = ProductClickListener(holder.image, 800, product, this@ProductListAdapter, holder)
        holder.image.setOnClickListener(click)
        holder.title.text = product.title
        holder.price.text = context.getString(R.string.price, PriceFormatter.formatString(product.price))
        // The else branch hides the view again because a recycled holder may still show it from an
        // earlier row.
        if (StringUtils.isFloatLessThan(product.price, product.marketPrice)) {
            holder.marketPrice.visibility = View.VISIBLE
            holder.marketPrice.text = context.getString(R.string.price, PriceFormatter.formatString(product.marketPrice))
            // Assigning flags replaces any existing paint flags with these two.
            holder.marketPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        } else {
            holder.marketPrice.visibility = View.GONE
        }
    }

    class ProductClickListener(private val target: View,
                               private val minInterval: Long,
                               private val product: SimpleProductB,
                               private val adapter: ProductListAdapter,
                               private val holder: ProductViewHolder) : View.OnClickListener {

        /**
         * With minInterval 800 and a last click at 1000, a tap at 1500 (gap 500) is dropped and
         * one at 1900 (gap 900) navigates; the time is recorded only for taps that pass.
         */
        override fun onClick(v: View?) {
            val now = System.currentTimeMillis()
            // Ignore repeated clicks within minInterval, except on checkable views
            if (now - ClickUtil.getLastClickTime(target) > minInterval
                    || target is Checkable) {
                ClickUtil.setLastClickTime(target, now)
                ARouter.getInstance().navigation(IRedirect::class.java)
                        .navigate(adapter.context, product.url)
            }
        }
    }

    /**
     * Each lookup is forced with !!, so the inflated layout must contain all four ids.
     */
    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val image: ImageView = itemView.findViewById<ImageView>(R.id.categoryProductsListItemImage)!!

        val title: TextView = itemView.findViewById<TextView>(R.id.categoryProductsListItemTitle)!!

        val price: TextView = itemView.findViewById<TextView>(R.id.categoryProductsListItemPrice)!!

        val marketPrice: TextView = itemView.findViewById<TextView>(R.id.categoryProductsListItemMarketPrice)!!
    }
}
