/*
 * Shows suggested products in a RecyclerView grid or list, with image, HTML-parsed title, current
 * price and at most one of a market or VIP price. addItems appends items and refreshes by default,
 * while clear empties the list and refreshes only when asked. Each bind attaches a fresh listener
 * that ignores repeat taps within 800 ms, using ClickUtil's stored last-click time, and otherwise
 * routes to the product page with the item's id.
 */
package com.qihoo.mall.trolley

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
import com.qihoo.mall.data.product.SimpleProductE

class SuggestAdapter(private val context: Context) : RecyclerView.Adapter<SuggestAdapter.SuggestViewHolder>() {

    private val items: ArrayList<SimpleProductE> = ArrayList()

    override fun getItemCount() = items.size

    private fun getItem(position: Int) = items.getOrNull(position)

    /**
     * An empty or null list adds nothing, but with notify true the view is still refreshed.
     */
    fun addItems(items: List<SimpleProductE>?, notify: Boolean = true) {
        items?.also {
            if (it.isNotEmpty()) {
                this.items.addAll(it)
            }
        }
        if (notify) {
            notifyDataSetChanged()
        }
    }

    /**
     * Defaults to not notifying, so clearing and refilling through addItems causes one refresh.
     */
    fun clear(notify: Boolean = false) {
        items.clear()
        if (notify) {
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: SuggestViewHolder, position: Int) {
        getItem(position)?.apply {
            holder.view.setOnClickListener(SuggestClickListener(holder.view, 800L, this, this@SuggestAdapter, holder))

            // Uses only the first image. An empty images list passes null to Glide.
            Glide.with(context).load(this.images.getOrNull(0))
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.default_loading_product_image)
                    .error(R.drawable.default_loading_product_image_error)
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.image)

            // A blank title gives empty text, so a recycled row does not keep the old title.
            holder.title.text = if (this.title.isNotBlank()) StringUtils.fromHtml(this.title) else ""
            holder.price.text = context.getString(R.string.price, PriceFormatter.formatString(this.price))

            // The market price shows only when it is set and the current price is below it, e.g.
            // price 80 and market 100.
            holder.marketPrice.visibility = if (!StringUtils.isEmptyOrPlaceholder(this.marketPrice) &&
                StringUtils.isFloatLessThan(this.price, this.marketPrice)) View.VISIBLE else View.GONE
            if (holder.marketPrice.visibility == View.VISIBLE) {
                holder.marketPrice.text = context.getString(R.string.price, PriceFormatter.formatString(this.marketPrice))
                // Assigns the whole flag set, so the strike-through and anti-aliasing replace any
                // other paint flags on this view.
                holder.marketPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            }

            // The VIP price shows only when it is set and below the current price.
            holder.vipPrice.visibility = if (!StringUtils.isEmptyOrPlaceholder(this.vipPrice) &&
                StringUtils.isFloatLessThan(this.vipPrice, this.price)) View.VISIBLE else View.GONE
            if (holder.vipPrice.visibility == View.VISIBLE) {
                holder.vipPrice.text = context.getString(R.string.price, PriceFormatter.formatString(this.vipPrice))
            }

            // When both are visible, only one is kept: the market price is hidden if the VIP price
            // is lower, otherwise the VIP price. E.g. price 80, market 100 and VIP 70: 70 < 100,
            // so only the VIP price stays.
            if (holder.marketPrice.visibility == View.VISIBLE && holder.vipPrice.visibility == View.VISIBLE) {
                val hideView = if (StringUtils.isFloatLessThan(this.vipPrice, this.marketPrice)) holder.marketPrice else holder.vipPrice
                hideView.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestAdapter.SuggestViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.trolley_suggest_layout, parent, false)
        return SuggestViewHolder(itemView)
    }

    /**
     * Keeps the root view as view so the click listener can be attached to the whole row.
     */
    class SuggestViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val view: View = v
        val image: ImageView = itemView.findViewById(R.id.trolleySuggestImage)
        val title: TextView = itemView.findViewById(R.id.trolleySuggestTitle)
        val price: TextView = itemView.findViewById(R.id.trolleySuggestPrice)
        val marketPrice: TextView = itemView.findViewById(R.id.trolleySuggestPriceMarket)
        val vipPrice: TextView = itemView.findViewById(R.id.trolleySuggestPriceVip)
    }

    private class SuggestClickListener(
        private val view: View,
        private val interval: Long,
        private val entity: SimpleProductE,
        private val adapter: SuggestAdapter,
        private val v: SuggestViewHolder
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Ignore repeated clicks within the interval
            val now = System.currentTimeMillis()
            val lastClick = ClickUtil.getLastClickTime(this.view)
            // Accepted clicks store the current time, so ones under 800 ms after them are dropped.
            // Checkable views are never throttled.
            if (now - lastClick > interval || this.view is Checkable) {
                ClickUtil.setLastClickTime(this.view, now)
            } else {
                return
            }
            ARouter.getInstance().build("/product/product")
                .withString("id", this.entity.id)
                .navigation(
                    adapter.context
                )
        }

    }
}
