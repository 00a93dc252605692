/*
 * Fills a horizontal or vertical list of product cells with an image, a title and a formatted
 * price, and turns taps into a statistics event followed by navigation to the product's url.
 * RecyclerView creates holders through onCreateViewHolder and fills them in onBindViewHolder,
 * which looks up the product by position and attaches a debounced click listener. The statistics
 * and redirect services are fetched through ARouter on each accepted click.
 */
package com.qihoo.mall.home.channel.fixable.productcollection

import android.content.Context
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
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.ProductCollectionLeftProduct

/**
 * The product list may be null, which the adapter treats as empty rather than as an error.
 */
class LeftProductAdapter(
    private val context: Context,
    private val products: List<ProductCollectionLeftProduct>?
) : RecyclerView.Adapter<LeftProductAdapter.ViewHolder>() {

    /**
     * Each view is looked up once per holder; a layout missing one of these ids throws at holder
     * creation because of the non-null assertion.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = itemView.findViewById<ImageView>(R.id.commendProductCollectionItemImage)!!
        val title: TextView = itemView.findViewById<TextView>(R.id.commendProductCollectionItemTitle)!!
        val price: TextView = itemView.findViewById<TextView>(R.id.commendProductCollectionItemPrice)!!
    }

    /**
     * An out-of-range position or a null list yields null instead of throwing.
     */
    private fun getProduct(position: Int): ProductCollectionLeftProduct? {
        return products?.getOrNull(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.home_commend_product_collection_left_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product: ProductCollectionLeftProduct? = getProduct(position)
        // A missing product skips binding entirely, so the holder keeps whatever it showed before.
        product?.run {
            Glide.with(context)
                .load(image)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.default_loading_product_image)
                .dontAnimate()
                .into(holder.image)

            holder.title.text = title

            holder.price.text =
                context.resources.getString(R.string.price, PriceFormatter.formatString(price))

            // A new listener replaces the previous one each time the holder is rebound.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Ignore repeated clicks within 800 ms
                    val curClickTime = System.currentTimeMillis()
                    // For example, with a stored time of 1000 ms, a click at 1500 (gap 500) is
                    // dropped, while one at 1900 (gap 900) is handled. Checkable views skip the
                    // check, and only accepted clicks store a new time.
                    if (curClickTime - ClickUtil.getLastClickTime(holder.itemView) > 800 || holder.itemView is Checkable) {
                        ClickUtil.setLastClickTime(holder.itemView, curClickTime)
                        ARouter.getInstance().navigation(IStatistics::class.java).onEventWithParams(
                            context,
                            "home_recommend_star",
                            (HashMap<String, String>()).apply {
                                // The index is one-based, so the first cell (position 0) reports
                                // "1".
                                put("index", (position + 1).toString())
                                put("url", url ?: "")
                            })
                        // The statistics event is sent before navigating, and it gets an empty url
                        // string where navigation gets the raw, possibly null url.
                        ARouter.getInstance().navigation(IRedirect::class.java).navigate(context, url)
                    }
                }
            })
        }
    }

    override fun getItemCount(): Int {
        // A null list reports zero items, so nothing is bound.
        return products?.size ?: 0
    }
}
