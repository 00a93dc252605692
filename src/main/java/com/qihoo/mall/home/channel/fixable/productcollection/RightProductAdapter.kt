/*
 * Fills product cells holding a center-cropped image and a title, and sends each accepted tap to a
 * statistics event and then to the product's url. Holders are created from a single layout. In
 * onBindViewHolder, the product is looked up by position, the views are filled, and a click
 * listener with an 800 ms debounce is attached.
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
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.ProductCollectionRightProduct

/**
 * The product list may be null, in which case the adapter shows no items.
 */
class RightProductAdapter(
    private val context: Context,
    private val products: List<ProductCollectionRightProduct>?
) : RecyclerView.Adapter<RightProductAdapter.ViewHolder>() {

    /**
     * A layout without either id fails when the holder is created, because of the non-null
     * assertions.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = itemView.findViewById<ImageView>(R.id.commendProductCollectionItemImage)!!
        val title: TextView = itemView.findViewById<TextView>(R.id.commendProductCollectionItemTitle)!!
    }

    private fun getProduct(position: Int): ProductCollectionRightProduct? {
        return products?.getOrNull(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.home_commend_product_collection_right_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product: ProductCollectionRightProduct? = getProduct(position)
        // When no product exists at this position, the holder keeps whatever was bound to it
        // before.
        product?.run {
            // centerCrop scales the image to fill the view, cropping any overflow. A failed load
            // shows the default product drawable.
            Glide.with(context)
                .load(image)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.default_loading_product_image)
                .dontAnimate()
                .centerCrop()
                .into(holder.image)

            holder.title.text = title

            // Each bind replaces the previous listener on the recycled view.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Ignore repeated clicks within 800 ms
                    val curClickTime = System.currentTimeMillis()
                    // For example, with a stored time of 5000 ms, a click at 5600 is ignored and
                    // one at 5900 is handled. Only handled clicks update the stored time.
                    if (curClickTime - ClickUtil.getLastClickTime(holder.itemView) > 800 || holder.itemView is Checkable) {
                        ClickUtil.setLastClickTime(holder.itemView, curClickTime)
                        ARouter.getInstance().navigation(IStatistics::class.java).onEventWithParams(
                            context,
                            "home_recommend_everyday",
                            (HashMap<String, String>()).apply {
                                // Position 2 is reported as index "3". Navigation gets the raw
                                // url, while the event gets an empty string for a null url.
                                put("index", (position + 1).toString())
                                put("url", url ?: "")
                            })
                        ARouter.getInstance().navigation(IRedirect::class.java).navigate(context, url)
                    }
                }
            })
        }
    }

    override fun getItemCount(): Int {
        // A null product list counts as zero items.
        return products?.size ?: 0
    }
}
