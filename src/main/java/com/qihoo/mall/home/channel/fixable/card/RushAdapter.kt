/*
 * Supplies RecyclerView rows for a list of RushProduct items. Each row shows a Glide-loaded image,
 * a title, a price, a struck-through market price in some cases, and a SeekBar filled from the
 * product's progress. onCreateViewHolder and onBindViewHolder hand off to createHolder and
 * bindHolder, which read products through getProduct, so a null list or a bad position yields
 * nothing instead of throwing. Each bound row gets a ProductClickListener that drops repeated
 * taps, sends a statistics event and opens the rush hall page for that product.
 */
package com.qihoo.mall.home.channel.fixable.card

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.frame.utils.util.ScreenUtils
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.RushProduct
import java.util.HashMap

class RushAdapter(private val context: Context, private val products: List<RushProduct>?) :
    RecyclerView.Adapter<RushAdapter.ProductHolder>() {

    /**
     * Returns null when the list is null or the position is out of range; for example, position 5
     * in a 3-item list gives null.
     */
    fun getProduct(position: Int): RushProduct? {
        if (products == null) return null
        return products.getOrNull(position)
    }

    /**
     * The second parameter receives the viewType from onCreateViewHolder, not a position, and is
     * not used.
     */
    fun createHolder(parent: ViewGroup, position: Int): ProductHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.home_commend_rush_item_layout, parent, false)
        return ProductHolder(view)
    }

    fun bindHolder(holder: ProductHolder, position: Int) {
        // When getProduct returns null, the holder is left exactly as a previous bind set it.
        getProduct(position)
            ?.let { product ->
                Glide.with(context)
                    .load(product.image)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.drawable.default_loading_product_image)
                    .dontAnimate()
                    .centerCrop()
                    .into(holder.image)

                holder.title.text = product.title

                // The market price is shown only when this check on price and marketPrice passes;
                // otherwise it is set to GONE so it takes no space.
                val isMarketPriceDiscount =
                    StringUtils.isFloatLessThan(product.price, product.marketPrice)
                if (isMarketPriceDiscount) {
                    holder.marketPrice.visibility = View.VISIBLE
                    holder.marketPrice.text = context.getString(
                        R.string.price,
                        PriceFormatter.formatString(product.marketPrice)
                    )
                    // Market price is shown struck through
                    holder.marketPrice.paint.apply {
                        // Assigning flags replaces every paint flag with just these two rather
                        // than adding to the existing ones.
                        flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
                    }
                } else {
                    holder.marketPrice.visibility = View.GONE
                }

                holder.price.text = context.getString(
                    R.string.price,
                    PriceFormatter.formatString(product.price)
                )

                product.progress
                    .let {
                        // With no progress, the bar uses max 100 and value 0, so it shows empty.
                        // Max is set before progress because SeekBar clamps progress to the
                        // current max: with an old max of 100, setting 150 of 200 first would be
                        // clamped to 100.
                        holder.progress.max = it?.total ?: 100
                        holder.progress.progress = it?.value ?: 0
                    }

                ScreenUtils.setViewWidthRatio(holder.view, 0.26)
                // A new listener is built on each bind, capturing this product and position with
                // an 800 ms repeat-tap window.
                holder.view.setOnClickListener(
                    ProductClickListener(
                        holder.view,
                        800,
                        this@RushAdapter,
                        holder, product, position
                    )
                )
            }
    }

    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount(): Int = products?.size ?: 0
    override fun onBindViewHolder(holder: ProductHolder, position: Int) = bindHolder(holder, position)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductHolder = createHolder(parent, viewType)

    /**
     * Each findViewById result is forced non-null, so construction throws if the inflated layout
     * lacks any of these ids.
     */
    class ProductHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById<ImageView>(R.id.commendRushItemImage)!!
        val title: TextView = view.findViewById<TextView>(R.id.commendRushItemTitle)!!
        val price: TextView = view.findViewById<TextView>(R.id.commendRushItemPrice)!!
        val marketPrice: TextView = view.findViewById<TextView>(R.id.commendRushItemMarketPrice)!!
        val progress: SeekBar = view.findViewById<SeekBar>(R.id.commendRushItemProgress)!!
    }

    private class ProductClickListener(
        val target: View,
        val delay: Long,
        val adapter: RushAdapter,
        val holder: ProductHolder,
        val product: RushProduct,
        val iPosition: Int
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            val lastClickTime = System.currentTimeMillis()
            // Ignore repeated clicks within the delay, except on checkable views
            if (lastClickTime - ClickUtil.getLastClickTime(target) > delay
                || target is Checkable
            ) {
                // The time is stored before navigating, so only the first of several rapid taps
                // acts. If a tap is accepted at t=1000, a tap at t=1500 is ignored because 500 is
                // not greater than 800.
                ClickUtil.setLastClickTime(target, lastClickTime)

                val map: HashMap<String, String> = HashMap()
                // A missing id is sent as an empty string, and the index is 1-based, so position 0
                // is reported as "1".
                map["id"] = product.id ?: ""
                map["index"] = (iPosition + 1).toString()
                ARouter.getInstance().navigation(IStatistics::class.java)
                    .onEventWithParams(adapter.context, "home_rush_goods", map)

                // Opens "/rush/hall" and passes product.id as item_id, which may be null.
                ARouter.getInstance()
                    .build("/rush/hall")
                    .withString("item_id", product.id)
                    .navigation(adapter.context)
            }
        }
    }
}
