/*
 * Shows each Image of a nullable list as one clickable grid cell, loading its picture with rounded
 * corners and a placeholder. A click that passes the 800 ms check logs a "home_brand_banner"
 * statistics event with the item's url and position, then hands the url to the IRedirect service.
 * Both services are looked up through ARouter at click time. A null list gives zero items.
 */
package com.qihoo.mall.home.channel.fixable.brand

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
import java.util.HashMap

/**
 * 品牌专区 品牌 适配器.
 */
class BrandAdapter(private val context: Context, private val images: List<Image>?) : RecyclerView.Adapter<BrandAdapter.BrandItemViewHolder>() {

    /**
     * Returns null for a null list or an out-of-range position, so onBindViewHolder skips that
     * position instead of throwing.
     */
    private fun getItem(position: Int): Image? {
        return images?.getOrNull(position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BrandAdapter.BrandItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.home_commend_brand_item_layout, viewGroup, false)
        return BrandItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: BrandItemViewHolder, position: Int) {
        getItem(position)?.apply {
            // Inside apply, image and url are the Image's own fields. DATA keeps only the source
            // data in the disk cache, and the corner radius comes from the spacing_5 dimension.
            Glide.with(context).load(image).diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.default_loading_product_image)
                    .transform(RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.spacing_5)))
                    .into(holder.imageView)
            val clickView = holder.view
            // 800ms 内的重复点击被忽略
            clickView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val current = System.currentTimeMillis()
                    // A click passes if more than 800 ms have gone by since the time last recorded
                    // for this view, or if the view is Checkable. For example, with the last click
                    // at 1000 ms, a click at 1500 ms (500 ms later) is ignored and one at 1900 ms
                    // passes. The time is only recorded on a passing click.
                    if (current - getLastClickTime(clickView) > 800L || clickView is Checkable) {
                        setLastClickTime(clickView, current)
                        val params = HashMap<String, String>().apply {
                            // A null url is logged as an empty string, while navigate below still
                            // gets the raw url.
                            put("url", url ?: "")
                            // position is the value captured when this item was bound.
                            put("index", position.toString())
                        }
                        ARouter.getInstance().navigation(IStatistics::class.java).onEventWithParams(context,
                                "home_brand_banner", params)
                        ARouter.getInstance().navigation(IRedirect::class.java).navigate(context, url)
                    }
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return images?.size ?: 0
    }


    class BrandItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each item layout must contain commendBrandItemImage; otherwise the !! throws when the
         * holder is created.
         */
        val imageView: ImageView = view.findViewById<ImageView>(R.id.commendBrandItemImage)!!
    }
}
