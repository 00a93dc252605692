/*
 * Turns a nullable list of Product items into RecyclerView cells, each showing an image, title,
 * info and up to two secondary prices. onCreateViewHolder and onBindViewHolder hand off to
 * createProductHolder and bindProduct. bindProduct fills the text, decides which of market price
 * and VIP price to show, then attaches a ProductClickListener for that row. The listener throttles
 * repeated taps through ClickUtil's per-view last-click time, logs a statistics event with the
 * 1-based position and url, and asks the redirect service to open the product url.
 */
package com.qihoo.mall.home.channel.fixable.recommend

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
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.frame.utils.util.ClickUtil.getLastClickTime
import com.qihoo.frame.utils.util.ClickUtil.setLastClickTime
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.Product

class RecommendAdapter(private val context: Context, private val products: List<Product>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ProductViewHolder(val container: View) : RecyclerView.ViewHolder(container) {
        /**
         * Each !! makes holder creation throw if the inflated layout lacks that id.
         */
        val image = container.findViewById<ImageView>(R.id.commendProductItemImage)!!
        val title = container.findViewById<TextView>(R.id.commendProductItemTitle)!!
        val info = container.findViewById<TextView>(R.id.commendProductItemInfo)!!
        val price = container.findViewById<TextView>(R.id.commendProductItemPrice)!!
        val marketPrice = container.findViewById<TextView>(R.id.commendProductItemMarketPrice)!!
        val vipPrice = container.findViewById<TextView>(R.id.commendProductItemVipPrice)!!
    }

    private fun getProduct(pos: Int): Product? {
        // A null list or an out-of-range position gives null, and bindProduct then leaves the
        // holder as it was.
        return products?.getOrNull(pos)
    }

    fun createProductHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.home_commend_product_item_layout, parent, false)
        return ProductViewHolder(view)
    }

    fun bindProduct(holder: ProductViewHolder, position: Int) {
        getProduct(position)?.let { product ->
            Glide.with(context).load(product.image).diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.default_loading_product_image).dontAnimate().centerCrop().into(holder.image)
            holder.title.text = product.title
            holder.info.text = product.info
            // The main price is always shown: its formatted value is inserted into the
            // R.string.price template.
            holder.price.text = context.resources.getString(R.string.price, PriceFormatter.formatString(product.price))

            // The market price shows only when it is present and the selling price is lower. For
            // example, price 80 with market 100 shows it, while price 120 with market 100 hides
            // it.
            holder.marketPrice.visibility =
                if (!StringUtils.isEmptyOrPlaceholder(product.marketPrice)
                    && StringUtils.isFloatLessThan(product.price, product.marketPrice)
                )
                    View.VISIBLE
                else
                    View.GONE

            if (holder.marketPrice.visibility == View.VISIBLE) {
                holder.marketPrice.text = context.resources.getString(
                    R.string.price,
                    PriceFormatter.formatString(product.marketPrice)
                )
                // Assigning flags replaces every paint flag with anti-alias plus strike-through,
                // and the setting stays on the reused TextView.
                holder.marketPrice.paint.flags = (Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG)
            }

            // The VIP price shows only when it is present and below the selling price.
            holder.vipPrice.visibility =
                if (!StringUtils.isEmptyOrPlaceholder(product.vipPrice)
                    && StringUtils.isFloatLessThan(product.vipPrice, product.price)
                )
                    View.VISIBLE
                else
                    View.GONE

            if (holder.vipPrice.visibility == View.VISIBLE) {
                holder.vipPrice.text = context.resources.getString(
                    R.string.price,
                    PriceFormatter.formatString(product.vipPrice)
                )
            }

            // At most one secondary price stays visible. With price 80, market 100 and VIP 70,
            // both pass their checks; 70 is less than 100, so the market price is hidden and only
            // the VIP price remains.
            if (holder.marketPrice.visibility == View.VISIBLE && holder.vipPrice.visibility == View.VISIBLE) {
                if (StringUtils.isFloatLessThan(product.vipPrice, product.marketPrice)) {
                    holder.marketPrice.visibility = View.GONE
                } else {
                    holder.vipPrice.visibility = View.GONE
                }
            }

            // When neither secondary price shows, the market price becomes INVISIBLE rather than
            // GONE, so it still takes up its space in the layout.
            if (holder.marketPrice.visibility == View.GONE && holder.vipPrice.visibility == View.GONE) {
                holder.marketPrice.visibility = View.INVISIBLE
            }

            holder.container.setOnClickListener(
                ProductClickListener(
                    holder.container,
                    800L,
                    product,
                    this,
                    holder,
                    position
                )
            )
        }
    }

    class ProductClickListener(
        private val view: View,
        private val interval: Long,
        private val product: Product,
        private val adapter: RecommendAdapter,
        private val holder: ProductViewHolder,
        private val index: Int
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            // Ignores repeated clicks within the interval, except on checkable views.
            if (currentTime - getLastClickTime(view) > interval || view is Checkable) {
                setLastClickTime(view, currentTime)
                view.apply {
                    val params: HashMap<String, String> = HashMap()
                    // The logged index is 1-based: position 0 is sent as "1".
                    params["index"] = (index + 1).toString()
                    // A null url is logged as an empty string, while navigate below still receives
                    // the raw url, which may be null.
                    params["url"] = product.url ?: ""
                    ARouter.getInstance().navigation(IStatistics::class.java)
                        .onEventWithParams(adapter.context, "home_smart_product", params)
                    ARouter.getInstance()
                        .navigation(IRedirect::class.java)
                        .navigate(adapter.context, product.url)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // A null product list yields zero rows.
        return products?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on onCreateViewHolder, which only ever creates ProductViewHolder
        // instances.
        bindProduct(holder as ProductViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createProductHolder(parent, viewType)
    }


}
