/*
 * Shows gift products in a RecyclerView list, loading each product image with rounded corners and
 * filling in tag, title, count, price and stock texts. Callers fill the list with addItems, which
 * stamps a type on every item, and that type picks the tag and price shown in onBindViewHolder.
 * Binding attaches a fresh click listener to each row. The listener ignores repeat taps within 800
 * ms, using the last-click time that ClickUtil keeps for that view, and otherwise routes to the
 * product page with the item's id.
 */
package com.qihoo.mall.trolley

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.app.thirdparty.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.mall.data.product.SimpleProductD
import com.qihoo.mall.uikit.widget.image.RoundedImageView

/**
 * Holds the context to inflate rows, load images, read strings and start navigation from the click
 * listener.
 */
class GiftAdapter2(private val context: Context) : RecyclerView.Adapter<GiftAdapter2.GiftViewHolder>() {

    private val items: ArrayList<SimpleProductD> = ArrayList()

    override fun getItemCount() = items.size

    private fun getItem(position: Int) = items.getOrNull(position)

    /**
     * Does not notify the RecyclerView, so a caller that clears and then refills should pass
     * notify = true to addItems.
     */
    fun clear() {
        items.clear()
    }

    /**
     * Writes type into each passed item object before adding it, so the caller's objects are
     * changed too. A null list adds nothing. With the default notify = false the caller must
     * refresh the view itself.
     */
    fun addItems(items: List<SimpleProductD>?, type: Int, notify: Boolean = false) {
        items?.also {
            for (item in it) {
                item.type = type
                this.items.add(item)
            }
        }
        if (notify) {
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
        // An out-of-range position yields null from getItem, and the row is then left as it was.
        getItem(position)?.apply {
            holder.view.setOnClickListener(GiftClickListener(holder.view, 800L, this, this@GiftAdapter2, holder))

            Glide.with(context).load(this.image)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.default_loading_product_image)
                .error(R.drawable.default_loading_product_image_error)
                .transform(
                    RoundedCornersTransformation(
                        context.resources.getDimensionPixelSize(R.dimen.spacing_4)
                    )
                )
                .dontAnimate()
                .into(holder.image)

            // Type 0 and type 1 each get their own bracketed tag text.
            when (type) {
                0 -> holder.tag.text = "【满赠】"
                1 -> holder.tag.text = "【换购】"
            }
            holder.title.text = this.title
            // Renders the quantity after an "x ", e.g. num 3 gives "x 3".
            holder.count.text = "x %d".format(this.num)
            // Type 0 always shows a zero price, and type 1 shows the formatted exchangePrice.
            when (type) {
                0 -> holder.price.text = context.getString(R.string.price, "0.00")
                1 -> holder.price.text = context.getString(R.string.price, PriceFormatter.formatString(this.exchangePrice))
            }
            // A non-empty stockMessage wins and is shown as is. Otherwise status "invalid" or
            // "soldout" shows a fixed label, and an empty or other status hides the stock view.
            // Visibility is set on every path, so a recycled row never keeps an old label.
            val stockMessage = this.stockMessage
            if (stockMessage.isNullOrEmpty()) {
                val status = this.status
                if (status.isNullOrEmpty()) {
                    holder.stock.visibility = View.GONE
                } else {
                    when (status) {
                        "invalid" -> {
                            holder.stock.visibility = View.VISIBLE
                            holder.stock.text = "失效"
                        }
                        "soldout" -> {
                            holder.stock.visibility = View.VISIBLE
                            holder.stock.text = "无货"
                        }
                        else -> holder.stock.visibility = View.GONE
                    }
                }
            } else {
                holder.stock.visibility = View.VISIBLE
                holder.stock.text = stockMessage
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.trolley_promotion_gift_layout, parent, false)
        return GiftViewHolder(itemView)
    }

    /**
     * Looks up each child view once per holder, so binding does no findViewById calls.
     */
    class GiftViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val image: RoundedImageView = itemView.findViewById(R.id.trolleyGoodsGiftImage)
        val stock: TextView = itemView.findViewById(R.id.trolleyGoodsGiftStockInfo)
        val tag: TextView = itemView.findViewById(R.id.trolleyGoodsGiftTag)
        val title: TextView = itemView.findViewById(R.id.trolleyGoodsGiftTitle)
        val price: TextView = itemView.findViewById(R.id.trolleyGoodsGiftPrice)
        val count: TextView = itemView.findViewById(R.id.trolleyGoodsGiftCount)
    }

    /**
     * Created on every bind, carrying the bound item so a tap opens the product that is currently
     * in the row.
     */
    private class GiftClickListener(
        private val view: View,
        private val interval: Long,
        private val entity: SimpleProductD,
        private val adapter: GiftAdapter2,
        private val v: GiftViewHolder
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Ignore repeated clicks within the interval
            val now = System.currentTimeMillis()
            val lastClick = ClickUtil.getLastClickTime(this.view)
            // The time is stored only when a click is accepted. With the last accepted click at
            // 1000 ms, a tap at 1500 ms is dropped (500 is not above 800) and one at 1900 ms
            // passes. Checkable views skip the check.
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
