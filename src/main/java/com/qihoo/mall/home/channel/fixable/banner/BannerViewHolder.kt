/*
 * Binds a BannerConfig to a full-width carousel cell: a background color or image behind an
 * UltraViewPager fed by BannerPagerAdapter, plus a dot indicator. The constructor wires the pager,
 * adapter and indicator once per holder. bind then only refreshes the background and the banner
 * list. The list also decides whether the pager loops, auto-scrolls and shows the indicator.
 */
package com.qihoo.mall.home.channel.fixable.banner

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.BitmapUtils
import com.qihoo.frame.utils.util.ColorUtils
import com.qihoo.mall.home.channel.fixable.BannerConfig
import com.qihoo.mall.home.channel.fixable.Image
import com.qihoo.mall.uikit.widget.image.BCImageView
import com.qihoo.mall.uikit.widget.recycler.holder.BaseHolder
import com.qihoo.mall.uikit.widget.ultraviewpager.UltraViewPager
import com.qihoo.mall.uikit.widget.ultraviewpager.UltraViewPagerIndicator

class BannerViewHolder(private val view: View) : BaseHolder(view) {
    private val backgroundImage = view.findViewById<BCImageView>(R.id.commendBannerBackground)
    private val viewPager = view.findViewById<UltraViewPager>(R.id.commendBanner)
    private val indicator = view.findViewById<UltraViewPagerIndicator>(R.id.commendBannerViewPagerIndicator)
    private val adapter = BannerPagerAdapter(view.context)

    init {
        viewPager.adapter = adapter
        viewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL)
        indicator.setMargins(0, 0, 0, 0)
        indicator.setGravity(0)

        // Both indicator drawables must resolve to bitmaps and the pager must expose its inner
        // ViewPager, or the !! checks below throw while the holder is built.
        val focusBitmap = ContextCompat.getDrawable(view.context, R.drawable.home_commend_indicator_focus)
                ?.let { BitmapUtils.drawableToBitmap(it) }
        val normalBitmap = ContextCompat.getDrawable(view.context, R.drawable.home_commend_indicator_normal)
                ?.let { BitmapUtils.drawableToBitmap(it) }
        indicator.setFocusIcon(focusBitmap!!).setBitmap(normalBitmap!!)
        indicator.setViewPager(viewPager.viewPager!!)
    }

    private fun applyBackground(context: Context, config: BannerConfig) {
        // Reset first, as in the ad cell, so a reused holder drops the previous background; unlike
        // there, the image load here has no dontAnimate call.
        backgroundImage.setBackgroundColor(Color.TRANSPARENT)
        Glide.with(context).clear(backgroundImage)
        when (config.backgroundType) {
            "color" -> {
                val backgroundColor = config.backgroundColor?.let { ColorUtils.parseColorOrNull(it) }
                if (backgroundColor != null) {
                    backgroundImage.setBackgroundColor(backgroundColor)
                }
            }
            "img" -> Glide.with(context).load(config.backgroundImage)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(backgroundImage)
        }
    }

    private fun bindBanners(context: Context, banners: List<Image>?) {
        // The adapter is refreshed before the count check, so a null list empties the pager as
        // well.
        adapter.setImages(banners)
        val count = banners?.size ?: 0
        // Looping, 2000 ms auto-scroll and the indicator are enabled only for two or more banners;
        // zero or one hides the indicator and stops scrolling.
        if (count > 1) {
            indicator.visibility = View.VISIBLE
            val layoutParams = indicator.layoutParams
            // Indicator width grows with the banner count: four banners make it four times the
            // spacing_12_5 dimension, in pixels.
            layoutParams.width = context.resources.getDimensionPixelSize(R.dimen.spacing_12_5) * count
            indicator.layoutParams = layoutParams
            viewPager.setInfiniteLoop(true)
            viewPager.setAutoScroll(2000)
        } else {
            indicator.visibility = View.GONE
            viewPager.setInfiniteLoop(false)
            viewPager.disableAutoScroll()
        }
    }

    /**
     * Full span each time it is attached, first showing and reuse alike, as in the ad holder.
     */
    override fun onAttached() {
        super.onAttached()
        val lp = view.layoutParams
        if (lp != null && lp is StaggeredGridLayoutManager.LayoutParams) {
            lp.setFullSpan(true)
        }
    }

    override fun bind(context: Context, data: Any) {
        (data as? BannerConfig)?.let { config ->
            applyBackground(context, config)
            bindBanners(context, config.banners)
        }
    }
}
