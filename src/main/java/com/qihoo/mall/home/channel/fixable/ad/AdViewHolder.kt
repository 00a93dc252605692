/*
 * Binds an AdConfig to a full-width ad cell in the home list. The cell shows a background that is
 * either a parsed color or an image, plus the ad image itself, and a click logs a home_ad event
 * and then redirects to the ad's URL. bind casts its data and does nothing for any other type.
 * Images load through Glide with the source data cached on disk.
 */
package com.qihoo.mall.home.channel.fixable.ad

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.app.thirdparty.glide.ScaleHeightBitmapTarget
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.ColorUtils
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.home.channel.fixable.AdConfig
import com.qihoo.mall.uikit.widget.recycler.holder.BaseHolder

class AdViewHolder(private val view: View) : BaseHolder(view) {
    private val backgroundImage = view.findViewById<ImageView>(R.id.commend_ad_background)
    private val adImage = view.findViewById<ImageView>(R.id.commend_ad)

    /**
     * Marked full span each time it is attached, first showing and reuse alike, so in a staggered
     * grid the ad always covers every column.
     */
    override fun onAttached() {
        super.onAttached()
        val lp = view.layoutParams
        if (lp != null && lp is StaggeredGridLayoutManager.LayoutParams) {
            lp.setFullSpan(true)
        }
    }

    /**
     * The background is reset to transparent and any pending Glide load on it is cleared first,
     * because holders are reused. Without this, an earlier ad's color or image would stay when the
     * new type is neither value or its color fails to parse.
     */
    private fun applyBackground(context: Context, config: AdConfig) {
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
                    .dontAnimate()
                    .into(backgroundImage)
        }
    }

    override fun bind(context: Context, data: Any) {
        (data as? AdConfig)?.let { config ->
            applyBackground(context, config)
            Glide.with(context).asBitmap()
                    .load(config.image)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.multi_status_loading)
                    .error(R.drawable.default_loading_product_image)
                    .dontAnimate()
                    .into(ScaleHeightBitmapTarget(adImage))

            adImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val now = System.currentTimeMillis()
                    // Debounce: a click within 800 ms of the last recorded one on this view is
                    // ignored unless the view is Checkable; the time is stored only when the click
                    // goes through.
                    if (now - ClickUtil.getLastClickTime(view) > 800 || view is Checkable) {
                        ClickUtil.setLastClickTime(view, now)
                        // Statistics get an empty url and index 1 when those fields are null,
                        // while navigate receives the raw, possibly null, url.
                        val params = hashMapOf("url" to (config.url ?: ""), "index" to (config.index
                                ?: 1).toString())
                        ARouter.getInstance().navigation(IStatistics::class.java).onEventWithParams(context, "home_ad", params)
                        ARouter.getInstance().navigation(IRedirect::class.java).navigate(context, config.url)
                    }
                }
            })
        }
    }
}
