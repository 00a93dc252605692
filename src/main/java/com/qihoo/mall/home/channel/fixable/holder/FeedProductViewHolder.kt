/*
 * Renders one home feed entry into a shared item layout that holds both an ad banner and a product
 * card. bind picks a path by the entry's type string: bindAd shows only the ad image, while
 * bindSku shows the product image, title, info, one tag and prices. Each path first sets the
 * visibility of every section, since the same holder is reused for entries of either type. Both
 * paths install a new click listener on each bind. The listener ignores repeat clicks within 800
 * ms, logs a statistics event and then navigates through ARouter.
 */
package com.qihoo.mall.home.channel.fixable.holder

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.app.thirdparty.glide.RoundedCornersTransformation
import com.app.thirdparty.glide.ScaleHeightDrawableTarget
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.home.FeedProduct
import com.qihoo.mall.home.R
import com.qihoo.mall.uikit.widget.FlowLayout
import com.qihoo.mall.uikit.widget.recycler.holder.BaseItemHolder

class FeedProductViewHolder(view: View) : BaseItemHolder(view) {

    private val root = view
    private val adImage = view.findViewById<ImageView>(R.id.commendFeedItemAdImage)
    private val image = view.findViewById<ImageView>(R.id.commendFeedItemImage)
    private val title = view.findViewById<TextView>(R.id.commendFeedItemTitle)
    private val info = view.findViewById<TextView>(R.id.commendFeedItemInfo)
    private val tags = view.findViewById<FlowLayout>(R.id.commendFeedItemTags)
    private val priceLayout = view.findViewById<LinearLayout>(R.id.commendFeedItemPriceLayout)
    private val price = view.findViewById<TextView>(R.id.commendFeedItemPrice)
    private val marketPrice = view.findViewById<TextView>(R.id.commendFeedItemMarketPrice)
    private val vipPrice = view.findViewById<TextView>(R.id.commendFeedItemVipPrice)
    /**
     * Pixel size of the spacing_5 dimension, used as the corner size in both the product and ad
     * image transformations.
     */
    private val imageSize = view.context.resources.getDimensionPixelSize(R.dimen.spacing_5)

    init {
        // Limits the tag row to one line; bindSku only ever adds a single tag.
        tags.setMaxLine(1)
    }

    private fun createTagView(context: Context, tag: String): View {
        // Inflating against tags with attachToRoot false gives the view layout params for that
        // parent without adding it; bindSku then adds it with its own margins.
        val view = LayoutInflater.from(context).inflate(R.layout.home_commend_feed_item_tags_item_layout, tags, false)
        (view as TextView).text = tag
        return view
    }

    private fun bindSku(context: Context, product: FeedProduct) {
        // Resets the visibility of every section, because a holder last bound to an ad would
        // otherwise keep the product sections hidden.
        adImage.visibility = View.GONE
        image.visibility = View.VISIBLE
        title.visibility = View.VISIBLE
        info.visibility = View.VISIBLE
        tags.visibility = View.VISIBLE
        priceLayout.visibility = View.VISIBLE
        //主图
        Glide.with(context)
            .load(product.image)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .error(R.drawable.default_loading_product_image)
            .transform(RoundedCornersTransformation(imageSize, imageSize, 0, 0))
            .into(image)
        // A null or blank title clears the text rather than leaving the previous product's title;
        // a non-blank title is parsed as HTML.
        val t = product.title
        //标题
        if (!t.isNullOrBlank()) {
            title.text = StringUtils.fromHtml(t)
        } else {
            title.text = ""
        }
        val i = product.info
        //info
        if (i.isNullOrBlank()) {
            info.visibility = View.GONE
        } else {
            info.visibility = View.VISIBLE
            info.text = product.info
        }
        // Only one tag is shown, and old tag views are removed first so a reused holder does not
        // stack tags from earlier products.
        val tag = product.tag(context)
        if (!tag.isNullOrBlank()) {
            tags.visibility = View.VISIBLE
            tags.removeAllViews()
            val layoutParams = ViewGroup.MarginLayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.rightMargin = context.resources.getDimensionPixelSize(R.dimen.spacing_5)
            tags.addView(createTagView(context, tag), layoutParams)
        } else {
            tags.visibility = View.GONE
        }
        //价格
        this.price.text = context.resources.getString(
            R.string.price, PriceFormatter.formatString(product.price)
        )
        // Market price shows only when it is set and the selling price is below it, for example a
        // price of 99 against a market price of 129.
        marketPrice.run {
            visibility =
                if (!StringUtils.isEmptyOrPlaceholder(product.marketPrice) && StringUtils.isFloatLessThan(product.price, product.marketPrice)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
        if (marketPrice.visibility == View.VISIBLE) {
            marketPrice.text = context.resources.getString(
                R.string.price, PriceFormatter.formatString(product.marketPrice)
            )
            // Assigning flags replaces any previous paint flags with strike-through plus
            // anti-aliasing.
            marketPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        }

        // VIP price shows only when it is set and below the selling price, for example 89 against
        // 99.
        vipPrice.visibility =
            if (!StringUtils.isEmptyOrPlaceholder(product.vipPrice) && StringUtils.isFloatLessThan(
                    product.vipPrice,
                    product.price
                )
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
        if (vipPrice.visibility == View.VISIBLE) {
            vipPrice.text = context.resources.getString(
                R.string.price, PriceFormatter.formatString(product.vipPrice)
            )
        }
        // When both secondary prices would show, only one is kept: if the VIP price is below the
        // market price, the market price is hidden; otherwise the VIP price is hidden. With a
        // price of 99, a market price of 129 and a VIP price of 89, only the VIP price stays
        // visible.
        if (marketPrice.visibility == View.VISIBLE) {
            if (vipPrice.visibility == View.VISIBLE) {
                val hide = if (StringUtils.isFloatLessThan(product.vipPrice, product.marketPrice)) {
                    marketPrice
                } else {
                    vipPrice
                }
                hide.visibility = View.GONE
            }
        }
        // The listener captures this product, so each bind replaces the previous listener with one
        // for the new entry.
        root.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentTime = System.currentTimeMillis()
                // A click within 800 ms of the last click recorded on this root is ignored, unless
                // the root is Checkable.
                if (currentTime - ClickUtil.getLastClickTime(root) > 800 || root is Checkable) {
                    ClickUtil.setLastClickTime(root, currentTime)
                    // A nonzero flagForGroup sends the user to the product url through IRedirect,
                    // while null or zero opens the product page by id. Both branches log
                    // home_feed_product with the same url, title and id fields, sending nulls as
                    // empty strings.
                    if ((product.flagForGroup ?: 0) != 0) {
                        ARouter.getInstance().navigation(IStatistics::class.java)
                            .onEventWithParams(
                                context,
                                "home_feed_product",
                                hashMapOf(
                                    "url" to (product.url ?: ""),
                                    "title" to (product.title ?: ""),
                                    "id" to (product.id ?: "")
                                )
                            )
                        ARouter.getInstance().navigation(IRedirect::class.java).navigate(context, product.url)
                    } else {
                        ARouter.getInstance().navigation(IStatistics::class.java)
                            .onEventWithParams(
                                context,
                                "home_feed_product",
                                hashMapOf(
                                    "url" to (product.url ?: ""),
                                    "id" to (product.id ?: ""),
                                    "title" to (product.title ?: "")
                                )
                            )
                        ARouter.getInstance().build("/product/product")
                            .withString("id", product.id)
                            .navigation(context)
                    }
                }
            }
        })
    }

    private fun bindAd(context: Context, product: FeedProduct) {
        adImage.visibility = View.VISIBLE
        image.visibility = View.GONE
        title.visibility = View.GONE
        info.visibility = View.GONE
        tags.visibility = View.GONE
        priceLayout.visibility = View.GONE
        // Unlike the product image, the ad image gets a placeholder while loading and has all four
        // corners rounded by imageSize.
        Glide.with(context)
            .load(product.image)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .placeholder(R.drawable.default_loading_product_image)
            .error(R.drawable.default_loading_product_image)
            .transform(RoundedCorners(imageSize))
            .into(ScaleHeightDrawableTarget(adImage))
        root.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentTime = System.currentTimeMillis()
                // Uses the same 800 ms click gate as the product path; the ad then logs
                // home_feed_ad and always redirects by url.
                if (currentTime - ClickUtil.getLastClickTime(root) > 800 || root is Checkable) {
                    ClickUtil.setLastClickTime(root, currentTime)
                    ARouter.getInstance().navigation(IStatistics::class.java)
                        .onEventWithParams(
                            context,
                            "home_feed_ad",
                            hashMapOf(
                                "id" to (product.id ?: ""),
                                "url" to (product.url ?: ""),
                                "title" to (product.title ?: "")
                            )
                        )
                    ARouter.getInstance().navigation(IRedirect::class.java).navigate(context, product.url)
                }
            }
        })
    }

    /**
     * Data that is not a FeedProduct, or a type other than ad or sku, binds nothing, so the views
     * and click listener from the previous bind stay in place.
     */
    override fun bind(context: Context, data: Any) {
        (data as? FeedProduct)?.let { product ->
            when (product.type) {
                "ad" -> {
                    bindAd(context, product)
                }
                "sku" -> {
                    bindSku(context, product)
                }
            }
        }
    }

    override fun recycle() {
        super.recycle()
    }
}
