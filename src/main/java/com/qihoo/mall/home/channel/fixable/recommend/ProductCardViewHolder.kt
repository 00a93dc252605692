/*
 * Binds a ProductConfig to a full-width recommendation card. The card has an outer background of a
 * color or an image, a rounded card surface, a header with title, subtitle and an optional "more"
 * link, an optional two-column ad grid and a three-column product grid. bind runs these steps in a
 * fixed order on every call. Each step either resets or fully overwrites the state its views were
 * left in, so a reused holder keeps nothing from the previous card. The nested lists get new
 * AdBannerAdapter and RecommendAdapter instances on each bind. Header taps go through
 * CardClickListener, which throttles, logs and redirects.
 */
package com.qihoo.mall.home.channel.fixable.recommend

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil.getLastClickTime
import com.qihoo.frame.utils.util.ColorUtils.parseColorOrNull
import com.qihoo.frame.utils.util.ClickUtil.setLastClickTime
import com.qihoo.frame.utils.util.singleClick
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.Image
import com.qihoo.mall.home.channel.fixable.Product
import com.qihoo.mall.home.channel.fixable.ProductConfig
import com.qihoo.mall.uikit.widget.recycler.base.BaseViewHolder

class ProductCardViewHolder(private val root: View) : BaseViewHolder(root) {
    private val background: ImageView = root.findViewById(R.id.commendProductBackground)
    private val cardBackground: LinearLayout = root.findViewById(R.id.commendProductCardBackground)
    private val titleLayout: LinearLayout = root.findViewById(R.id.commendProductTitleLayout)
    private val title: TextView = root.findViewById(R.id.commendProductTitle)
    private val subtitle: TextView = root.findViewById(R.id.commendProductSubtitle)
    private val more: TextView = root.findViewById(R.id.commendProductMore)
    private val adsList: RecyclerView = root.findViewById(R.id.commendProductAds)
    private val productList: RecyclerView = root.findViewById(R.id.commendProducts)

    private fun applyBackground(context: Context, config: ProductConfig) {
        // Clearing the color and any Glide request first means that a missing backgroundType, an
        // unknown type or an unparsable color leaves the background empty instead of showing the
        // previous card's.
        background.setBackgroundColor(0)
        Glide.with(context).clear(background)
        // Only "color" and "img" are handled; any other string falls through the when and leaves
        // the cleared background.
        config.backgroundType?.let { type ->
            when (type) {
                "color" -> config.backgroundColor?.let { parseColorOrNull(it) }?.let {
                    background.setBackgroundColor(it)
                }
                "img" -> Glide.with(context).load(config.backgroundImage)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate()
                    .into(background)
            }
        }
    }

    private fun bindAds(context: Context, ads: List<Image>?) {
        // A null or empty list hides the grid. bind also passes null here when showAds is not
        // true, so ads are hidden even if the config contains some.
        if (ads.isNullOrEmpty()) {
            this.adsList.visibility = View.GONE
        } else {
            this.adsList.visibility = View.VISIBLE
            // With nested scrolling disabled, the inner grid does not dispatch nested scrolls to
            // its parent. The cache size keeps up to six offscreen ad cells bound.
            this.adsList.isNestedScrollingEnabled = false
            this.adsList.layoutManager = GridLayoutManager(context, 2)
            this.adsList.adapter = AdBannerAdapter(context, ads)
            this.adsList.setItemViewCacheSize(6)
        }
    }

    private fun applyCardBackground(context: Context, config: ProductConfig) {
        // A missing or unparsable cardBackground makes the let chain null, so the elvis branch
        // applies the default white drawable resource.
        config.cardBackground?.let { parseColorOrNull(it) }?.let {
            // The spacing_5 dimension becomes the single float radius used for all eight
            // cornerRadii entries, which are an x and a y radius for each of the four corners.
            val radius = context.resources.getDimensionPixelSize(R.dimen.spacing_5) * 1.0f
            val radii = floatArrayOf(radius,radius,radius,radius,radius,radius,radius,radius)
            val drawable = GradientDrawable().apply {
                this.cornerRadii = radii
                setColor(it)
            }
            cardBackground.background = drawable
        } ?: cardBackground.setBackgroundResource(R.drawable.home_commend_white_background)
    }

    private fun bindProducts(context: Context, products: List<Product>?) {
        this.productList.isNestedScrollingEnabled = false
        // Products always get a three-column grid, even for a null or empty list, in which case
        // RecommendAdapter reports zero items.
        this.productList.layoutManager = GridLayoutManager(context, 3)
        this.productList.adapter = RecommendAdapter(context, products)
        this.productList.setItemViewCacheSize(6)
    }

    private fun bindHeader(context: Context, config: ProductConfig) {
        // Without a more link, the more text is hidden and both header click hooks are cleared, so
        // a reused card does not keep an earlier target.
        if (config.more.isNullOrBlank()) {
            more.visibility = View.GONE
            title.singleClick(null)
            titleLayout.setOnClickListener(null)
        } else {
            more.visibility = View.VISIBLE
            // The listener captures this config and context, so each bind replaces the previous
            // card's redirect target.
            titleLayout.setOnClickListener(CardClickListener(titleLayout, 800L, config, context))
        }
        // showTitle must be exactly true; null or false hides the title even when text exists. The
        // subtitle below follows the same rule with showSubtitle.
        if (config.title.isNullOrBlank() || config.showTitle != true) {
            title.visibility = View.GONE
        } else {
            title.visibility = View.VISIBLE
            title.text = config.title
        }

        if (config.subtitle.isNullOrBlank() || config.showSubtitle != true) {
            subtitle.visibility = View.GONE
        } else {
            subtitle.visibility = View.VISIBLE
            subtitle.text = config.subtitle
        }
    }

    class CardClickListener(
        private val view: View,
        private val interval: Long,
        private val config: ProductConfig,
        private val context: Context
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            // Ignores repeated clicks within the interval, except on checkable views.
            if (currentTime - getLastClickTime(view) > interval || view is Checkable) {
                setLastClickTime(view, currentTime)
                (view as LinearLayout).apply {
                    // Unlike the ad and product listeners, no index is logged, and the map accepts
                    // config.more as is, even when it is null.
                    val params = HashMap<String, String?>()
                    params["url"] = config.more
                    ARouter.getInstance().navigation(IStatistics::class.java)
                        .onEventWithParams(context, "home_smart_title", params)
                    ARouter.getInstance()
                        .navigation(IRedirect::class.java)
                        .navigate(context, config.more)
                }
            }
        }
    }

    override fun onInit() {
        super.onInit()
        // The card spans every column of a staggered grid.
        root.layoutParams?.let {
            if (it is StaggeredGridLayoutManager.LayoutParams) {
                it.isFullSpan = true
            }
        }
    }

    override fun bind(context: Context, data: Any) {
        (data as? ProductConfig)?.let {
            applyBackground(context, it)
            applyCardBackground(context, it)
            bindHeader(context, it)
            if (it.showAds == true) {
                bindAds(context, it.ads)
            } else {
                bindAds(context, null)
            }
            bindProducts(context, it.products)
        }
    }
}
