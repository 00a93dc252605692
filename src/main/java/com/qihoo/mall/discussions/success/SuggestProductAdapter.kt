/*
 * Load-more adapter for the suggested-product grid, with a fixed header view added at
 * construction. createItemViewHolder inflates the product card, and bindItemViewHolder fills it
 * from getItem: first image, title, subtitle and price. A struck-through market price and a VIP
 * price are each shown only when they pass a comparison with the price. When both pass, only one
 * is kept.
 */
package com.qihoo.mall.discussions.success

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.thirdparty.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.mall.common.ui.list.HeaderFooterAdapter
import com.qihoo.mall.common.ui.list.LoadMoreAdapter
import com.qihoo.mall.data.product.SimpleProductE
import com.qihoo.mall.discussions.R

class SuggestProductAdapter(private val context: Context) : LoadMoreAdapter<SimpleProductE>(context) {
    /**
     * The 10-spacing dimension in pixels, read once and passed to the image transformation for
     * every card.
     */
    private val spacing = context.resources.getDimensionPixelSize(R.dimen.spacing_10)

    init {
        addHeader(ProductHeaderAdapter(), true)
    }

    inner class ProductHeaderAdapter : HeaderFooterAdapter.ViewBinder() {
        inner class ProductHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.discussions_post_success_header_layout, parent, false)
            return ProductHeaderViewHolder(view)
        }

        /**
         * The header layout is static, so binding sets nothing.
         */
        override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Int) {

        }

    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.discussions_post_success_product_layout, parent, false)
        return ProductViewHolder(view)
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, item: Int) {
        if (holder is ProductViewHolder) {
            getItem(item)?.let {
                Glide.with(context)
                        .load(it.images.getOrNull(0))
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                        .placeholder(R.drawable.default_loading_product_image)
                        .error(R.drawable.default_loading_product_image_error)
                        .transform(RoundedCornersTransformation(spacing, spacing, 0, 0))
                        .centerInside()
                        .into(holder.productImage)
                holder.productTitle.text = it.title
                holder.productSubtitle.text = it.subtitle
                holder.productPrice.text = context.getString(R.string.price, PriceFormatter.formatString(it.price))
                // The market price is shown only when it is non-empty, not a placeholder, and
                // greater than the selling price. Example: price 99 and market 129 show a struck
                // 129; price 129 and market 99 hide it.
                holder.marketPrice.visibility = if (StringUtils.isEmptyOrPlaceholder(it.marketPrice).not() && StringUtils.isFloatLessThan(it.price, it.marketPrice)) View.VISIBLE else View.GONE
                if (holder.marketPrice.visibility == View.VISIBLE) {
                    holder.marketPrice.text = context.getString(R.string.price, PriceFormatter.formatString(it.marketPrice))
                    with(holder.marketPrice.paint) {
                        // Assigning flags replaces any other paint flags on this TextView, leaving
                        // only anti-aliasing and strike-through.
                        flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
                    }
                }
                // The VIP price is shown only when it is present and below the selling price, for
                // example price 99 and VIP 89.
                holder.productVipPrice.visibility = if (StringUtils.isEmptyOrPlaceholder(it.vipPrice).not() && StringUtils.isFloatLessThan(it.vipPrice, it.price)) View.VISIBLE else View.GONE
                if (holder.productVipPrice.visibility == View.VISIBLE) {
                    holder.productVipPrice.text = context.getString(R.string.price, PriceFormatter.formatString(it.vipPrice))
                }
                // When both extra prices qualify, a VIP price below the market price hides the
                // market price, and otherwise the VIP price is hidden. Example: price 99, market
                // 129 and VIP 89 give 89 < 129, so 99 and 89 remain.
                if (holder.marketPrice.visibility == View.VISIBLE && holder.productVipPrice.visibility == View.VISIBLE) {
                    if (StringUtils.isFloatLessThan(it.vipPrice, it.marketPrice)) {
                        holder.marketPrice
                    } else {
                        holder.productVipPrice
                    }.visibility = View.GONE
                }
            }
        }
    }

    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each non-null assertion throws when the holder is created if the product layout lacks
         * that id.
         */
        val productImage = itemView.findViewById<ImageView>(R.id.productImage)!!
        val productTitle = itemView.findViewById<TextView>(R.id.productTitle)!!
        val productSubtitle = itemView.findViewById<TextView>(R.id.productSubtitle)!!
        val productPrice = itemView.findViewById<TextView>(R.id.productPrice)!!
        val productVipPrice = itemView.findViewById<TextView>(R.id.productVipPrice)!!
        val marketPrice = itemView.findViewById<TextView>(R.id.productMarketPrice)!!
    }


}
