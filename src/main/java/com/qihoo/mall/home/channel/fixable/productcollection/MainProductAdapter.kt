/*
 * Binds the featured cards of a product collection, each with a colored rounded container, a
 * product image, a title over a title background image, and an info label. Colors come as strings
 * on each item and are parsed at bind time. A parsed color becomes a GradientDrawable with equal
 * corner radii. A missing or unparseable color falls back to a bundled drawable resource. A click
 * on the container is debounced, logged as a statistics event with the item's one-based index and
 * url, then handed to the redirect service.
 */
package com.qihoo.mall.home.channel.fixable.productcollection

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.app.thirdparty.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.ColorUtils
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.ProductCollectionMainItem

/**
 * The item list may be null, which the adapter treats as an empty collection.
 */
class MainProductAdapter(
    private val context: Context,
    private val items: List<ProductCollectionMainItem>?
) : RecyclerView.Adapter<MainProductAdapter.ViewHolder>() {

    /**
     * The background field is the card's inner container, distinct from the item's own background
     * string read during binding.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val background: ConstraintLayout =
            itemView.findViewById<ConstraintLayout>(R.id.commendProductCollectionItemBackground)!!
        val image: ImageView = itemView.findViewById<ImageView>(R.id.commendProductCollectionItemImage)!!
        val titleBackground: ImageView =
            itemView.findViewById<ImageView>(R.id.commendProductCollectionItemTitleBackground)!!
        val title: TextView = itemView.findViewById<TextView>(R.id.commendProductCollectionItemTitle)!!
        val info: TextView = itemView.findViewById<TextView>(R.id.commendProductCollectionItemInfo)!!
    }

    /**
     * Returns null for a null list or an out-of-range position, which makes binding skip that
     * cell.
     */
    private fun getItem(position: Int): ProductCollectionMainItem? {
        return items?.getOrNull(position)
    }

    /**
     * Read once at construction and reused as the image corner radius for every bind.
     */
    private val spacing5 = context.resources.getDimensionPixelSize(R.dimen.spacing_5)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.home_commend_product_collection_main_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = getItem(position)
        data?.run {
            // Inside run, background refers to the item's color string. A null string or a null
            // parse result selects the blue fallback drawable.
            background.let {
                val color = background?.let {
                    ColorUtils.parseColorOrNull(it)
                }
                if (color != null) {
                    val size =
                        context.resources.getDimensionPixelSize(R.dimen.spacing_5) * 1.0f
                    val drawable = GradientDrawable().apply {
                        // The eight values are the x and y radii of the four corners, so equal
                        // values round every corner alike. For example, a 10 px dimension gives
                        // 10f for each corner.
                        cornerRadii = floatArrayOf(size, size, size, size, size, size, size, size)
                        setColor(color)
                    }
                    holder.background.background = drawable
                } else {
                    holder.background.setBackgroundResource(R.drawable.home_commend_blue_background)
                }
            }

            // The transform passes spacing5 in its first two arguments, while the title background
            // below passes it in its last two.
            Glide.with(context)
                .load(image)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.default_loading_product_image)
                .transform(RoundedCornersTransformation(spacing5, spacing5, 0, 0))
                .into(holder.image)

            holder.title.text = title

            Glide.with(context)
                .load(titleBackground)
                .error(R.drawable.home_commend_product_collection_item_bottom)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .transform(RoundedCornersTransformation(0, 0, spacing5, spacing5))
                .into(holder.titleBackground)

            holder.info.text = info

            // The info label is rounded with spacing_10 rather than spacing_5, and it falls back
            // to its own drawable resource when the color is missing or fails to parse.
            val infoBackgroundColor = data.infoBackground?.let {
                ColorUtils.parseColorOrNull(it)
            }
            if (infoBackgroundColor != null) {
                val size =
                    context.resources.getDimensionPixelSize(R.dimen.spacing_10) * 1.0f
                val infoDrawable = GradientDrawable().apply {
                    cornerRadii = floatArrayOf(size, size, size, size, size, size, size, size)
                    setColor(infoBackgroundColor)
                }
                holder.info.background = infoDrawable
            } else {
                holder.info.setBackgroundResource(R.drawable.home_commend_product_collection_main_item_info_background);
            }

            // The listener sits on the inner container rather than on itemView, so only taps
            // inside that container trigger navigation.
            holder.background.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Ignore repeated clicks within 800 ms
                    val curClickTime = System.currentTimeMillis()
                    // Clicks within 800 ms of the last accepted one are dropped, unless the view
                    // is Checkable. A gap of 801 ms or more is accepted and resets the stored
                    // time.
                    if (curClickTime - ClickUtil.getLastClickTime(holder.background) > 800 || holder.background is Checkable) {
                        ClickUtil.setLastClickTime(holder.background, curClickTime)
                        ARouter.getInstance().navigation(IStatistics::class.java).onEventWithParams(
                            context,
                            "home_recommend_new",
                            (HashMap<String, String>()).apply {
                                // The index is reported as position plus one, and a null url is
                                // logged as an empty string.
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
        return items?.size ?: 0
    }
}
