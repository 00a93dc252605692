/*
 * Shows a grid of product cells. Each cell gets an image loaded with Glide, a title, an info line,
 * a formatted price, at most one extra price, and a click that opens the product's url.
 * RecyclerView calls onCreateViewHolder and onBindViewHolder, which hand off to inflateViewHolder
 * and bindProduct. getProduct guards every lookup against a null list or a position outside it.
 * The list is kept as given and read on each bind, and getItemCount reports zero when it is null.
 */
package com.qihoo.mall.home.channel.fixable.thematic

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
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.Product

class ThematicProductAdapter(private val context: Context,
    private val products: List<Product>?)
    : RecyclerView.Adapter<ThematicProductAdapter.ProductViewHolder>() {
 
    /**
     * Returns null instead of throwing when the list is null or the position falls outside 0 until
     * size.
     */
    private fun getProduct(position: Int): Product? {
        return products?.getOrNull(position)
    }
 
    /**
     * viewType is not read, so every cell uses the same layout. The view is inflated without
     * attaching, so RecyclerView can add it itself.
     */
    fun inflateViewHolder(viewGroup: ViewGroup, viewType: Int): ProductViewHolder {
        val layoutId = R.layout.home_commend_thematic_item_layout
        val view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false)
        return ProductViewHolder(view)
    }
 
    fun bindProduct(holder: ProductViewHolder, position: Int) {
        // A missing product returns early and leaves the holder's views as an earlier binding set
        // them.
        val product = getProduct(position) ?: return
 
        Glide.with(context)
            .load(product.image)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .error(R.drawable.default_loading_product_image)
            .dontAnimate()
            .centerCrop()
            .into(holder.image)
        holder.title.text = product.title
        holder.info.text = product.info
        holder.price.text = context.resources.getString(R.string.price,
            PriceFormatter.formatString(product.price))
 
        // Visibility is recomputed on every bind, so a recycled holder's earlier state never
        // carries over. The market price shows only when it is set and the selling price is below
        // it.
        holder.marketPrice.visibility =
            if (!StringUtils.isEmptyOrPlaceholder(product.marketPrice)
                && StringUtils.isFloatLessThan(product.price, product.marketPrice)) View.VISIBLE
            else View.GONE
        if (holder.marketPrice.visibility == View.VISIBLE) {
            holder.marketPrice.text =
                context.resources.getString(R.string.price, PriceFormatter.formatString(product.marketPrice))
            // Assigning flags replaces every other flag on the paint, leaving only strike-through
            // and anti-aliasing.
            holder.marketPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        }
 
        // The VIP price shows only when it is set and lies below the selling price.
        holder.vipPrice.visibility =
            if (!StringUtils.isEmptyOrPlaceholder(product.vipPrice)
                && StringUtils.isFloatLessThan(product.vipPrice, product.price)) View.VISIBLE
            else View.GONE
        if (holder.vipPrice.visibility == View.VISIBLE) {
            holder.vipPrice.text = context.resources.getString(R.string.price,
                PriceFormatter.formatString(product.vipPrice))
        }
 
        // Only one of market price and VIP price stays visible
        if (holder.marketPrice.visibility == View.VISIBLE
            && holder.vipPrice.visibility == View.VISIBLE) {
            // The lower of the two is kept. With vip 89 and market 99, market is hidden. With vip
            // 99 and market 99, the check fails and VIP is hidden instead.
            if (StringUtils.isFloatLessThan(product.vipPrice, product.marketPrice)) {
                holder.marketPrice.visibility = View.GONE
            } else {
                holder.vipPrice.visibility = View.GONE
            }
        }
        // Keep the row's space when neither extra price is shown
        if (holder.marketPrice.visibility == View.GONE && holder.vipPrice.visibility == View.GONE) {
            holder.marketPrice.visibility = View.INVISIBLE
        }
 
        // A new listener is set on each bind, replacing the previous one. It captures the product
        // and position of this bind.
        holder.view.setOnClickListener(object : View.OnClickListener {
 
            override fun onClick(view: View?) {
                // The last click time is kept per view through ClickUtil. A view that is Checkable
                // skips the 800 ms throttle.
                val now = System.currentTimeMillis()
                // Ignore repeated clicks within 800 ms
                if (now - ClickUtil.getLastClickTime(holder.view) <= 800 && holder.view !is Checkable) return
                // The time is recorded only for clicks that pass, so the window counts from the
                // last accepted click.
                ClickUtil.setLastClickTime(holder.view, now)
 
                // The event index is 1-based, so position 0 is sent as "1". A null url is sent as
                // an empty string.
                ARouter.getInstance().navigation(IStatistics::class.java)
                    .onEventWithParams(
                        context,
                        "home_topical_goods",
                        hashMapOf("index" to (position + 1).toString(), "url" to (product.url ?: ""))
                    )
                // Statistics are logged before navigating. navigate receives the url as is, which
                // may be null.
                ARouter.getInstance().navigation(IRedirect::class.java).navigate(context, product.url)
            }
        })
    }
 
    override fun getItemCount(): Int {
        return products?.size ?: 0
    }
 
    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        bindProduct(holder, position)
    }
 
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ProductViewHolder {
        return inflateViewHolder(viewGroup, viewType)
    }
 
    /**
     * Child views are looked up once when the holder is created, so binding never searches the
     * view tree again.
     */
    class ProductViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = itemView.findViewById(R.id.commendThematicItemImage)
        val title: TextView = itemView.findViewById(R.id.commendThematicItemTitle)
        val info: TextView = itemView.findViewById(R.id.commendThematicItemInfo)
        val price: TextView = itemView.findViewById(R.id.commendThematicItemPrice)
        val marketPrice: TextView = itemView.findViewById(R.id.commendThematicItemMarketPrice)
        val vipPrice: TextView = itemView.findViewById(R.id.commendThematicItemVipPrice)
    }
}
