/*
 * Binds a fixed list of ads to image views, one per item, and loads each image with Glide. A click
 * that does not come too soon after the last one first logs a statistics event chosen by
 * sourceType. It then hands the ad's link to the redirect service.
 */
package com.qihoo.mall.ads.ui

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
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.ads.R
import com.qihoo.mall.ads.data.Ad
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import java.util.HashMap

class AdImageAdapter (private val context: Context,
                              private val ads: List<Ad>,
                              private val sourceType: Int)
    : RecyclerView.Adapter<AdImageAdapter.ImageHolder>() {
    /**
     * The holder assumes the inflated ads_list_layout root is itself an ImageView; any other root
     * type fails the cast when the holder is created.
     */
    class ImageHolder(view: View): RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view as ImageView
    }

    /**
     * Returns null for an out-of-range position, so onBindViewHolder then leaves the holder
     * untouched.
     */
    private fun getAd(position: Int) =
            if (position < 0 || position >= ads.size) null else ads[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        return ImageHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.ads_list_layout, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        getAd(position)?.also { ad ->
            val imageView = holder.imageView
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Ignore repeated clicks within 800 ms; checkable views always pass
                    val currentTimeMillis = System.currentTimeMillis()
                    // The last click time is stored per view through ClickUtil, so each image
                    // throttles on its own.
                    if (currentTimeMillis - ClickUtil.getLastClickTime(imageView) > 800L || imageView is Checkable) {
                        ClickUtil.setLastClickTime(imageView, currentTimeMillis)
                        // Source type 0 logs detail_ad and 1 logs point_ad; any other value logs
                        // nothing but still navigates below.
                        when (sourceType) {
                            0 -> {
                                ARouter.getInstance().navigation(IStatistics::class.java)
                                    .onEventWithParams(imageView.context, "detail_ad", HashMap<String, String?>().apply {
                                        // The index is one-based: the first image, at position 0,
                                        // is sent as 1.
                                        this.put("index", (position + 1).toString())
                                        this.put("url", ad.url())
                                    })
                            }

                            1 -> {
                                ARouter.getInstance().navigation(IStatistics::class.java)
                                    .onEventWithParams(imageView.context, "point_ad", HashMap<String, String?>().apply {
                                        this.put("index", (position + 1).toString())
                                        this.put("url", ad.url())
                                    })
                            }
                        }
                        // Navigation uses ad.url(), so the web link is opened when the app link is
                        // null or blank.
                        ARouter.getInstance().navigation(IRedirect::class.java)
                            .navigate(imageView.context, ad.url())
                    }
                }
            })
            // DiskCacheStrategy.DATA keeps the downloaded source data on disk; the placeholder
            // shows while loading and the error drawable shows if loading fails.
            Glide.with(context).load(ad.image)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.default_loading_product_image)
                .error(R.drawable.default_loading_product_image_error)
                .dontAnimate()
                .into(holder.imageView)
        }
    }

    override fun getItemCount() = ads.size
}
