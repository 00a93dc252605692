/*
 * Turns a nullable list of Image ads into RecyclerView cells, loading each picture with Glide into
 * a rounded-corner ImageView. onCreateViewHolder and onBindViewHolder hand off to createAdHolder
 * and bindAd. bindAd looks up the ad by position and attaches an AdClickListener that captures
 * that ad and its position. On a click, the listener checks and updates the per-view last-click
 * time through ClickUtil, logs a statistics event and asks the redirect service for the ad's url,
 * both through ARouter service lookups.
 */
package com.qihoo.mall.home.channel.fixable.recommend

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.qihoo.frame.utils.util.ClickUtil.getLastClickTime
import com.qihoo.frame.utils.util.ClickUtil.setLastClickTime
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.Image

class AdBannerAdapter(private val context: Context, private val ads: List<Image>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class AdViewHolder(val container: View) : RecyclerView.ViewHolder(container) {
        /**
         * The !! makes holder creation throw if the inflated layout has no view with this id.
         */
        val image = container.findViewById<ImageView>(R.id.commendProductAdItemImage)!!
    }

    private fun getAd(position: Int): Image? {
        // getOrNull returns null for a null list or an out-of-range position, and bindAd then
        // skips the row.
        return ads?.getOrNull(position)
    }

    fun createAdHolder(parent: ViewGroup, viewType: Int): AdViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.home_commend_product_ad_item_layout, parent, false)
        return AdViewHolder(view)
    }

    fun bindAd(holder: AdViewHolder, position: Int) {
        getAd(position)?.let { ad ->
            Glide.with(context).load(ad.image).diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.default_loading_product_image)
                .transform(RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.spacing_5)))
                .into(holder.image)
            // A new listener is created on each bind, so a rebound holder always points at its
            // current ad and position.
            holder.container.setOnClickListener(AdClickListener(holder.container, 800L, ad, this, holder, position))
        }
    }

    class AdClickListener(
        private val view: View,
        private val interval: Long,
        private val image: Image,
        private val adapter: AdBannerAdapter,
        private val holder: AdViewHolder,
        private val index: Int
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The last-click time is written before logging and redirecting. With the 800 ms
            // interval, taps at 1000 and 1500 differ by 500, which is not above 800, so the second
            // tap is dropped.
            val currentTime = System.currentTimeMillis()
            // Ignores repeated clicks within the interval, except on checkable views.
            if (currentTime - getLastClickTime(view) > interval || view is Checkable) {
                setLastClickTime(view, currentTime)
                view.apply {
                    val params = HashMap<String, String>()
                    // The logged index is 1-based: position 0 is sent as "1".
                    params["index"] = (index + 1).toString()
                    // A null url is logged as an empty string, while navigate below still receives
                    // the raw url, which may be null.
                    params["url"] = image.url ?: ""
                    ARouter.getInstance().navigation(IStatistics::class.java)
                        .onEventWithParams(adapter.context, "home_smart_banner", params)
                    ARouter.getInstance()
                        .navigation(IRedirect::class.java)
                        .navigate(adapter.context, image.url)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // A null ad list yields zero rows.
        return ads?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on onCreateViewHolder, which only ever creates AdViewHolder instances.
        bindAd(holder as AdViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return createAdHolder(parent, type)
    }


}
