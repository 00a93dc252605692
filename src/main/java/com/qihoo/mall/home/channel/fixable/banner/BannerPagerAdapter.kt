/*
 * Feeds a ViewPager one image page per banner; a click on a page logs a home_banner event with a
 * 1-based index and then opens the banner's link. setImages replaces the whole list. Because
 * getItemPosition reports every page as gone, ViewPager rebuilds all live pages after each update
 * instead of keeping stale images.
 */
package com.qihoo.mall.home.channel.fixable.banner

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.home.channel.fixable.Image
import com.qihoo.mall.uikit.widget.image.BCImageView

class BannerPagerAdapter(private val context: Context) : PagerAdapter() {
    private val images = ArrayList<Image>()
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A new view is created for each page, and that view itself is the page key, which is why
        // isViewFromObject compares by equality.
        val imageView = BCImageView(context)
        imageView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)

        // A position past the end of the list gets a blank page with no image and no click
        // handler.
        images.getOrNull(position)?.let { bannerItem ->
            Glide.with(context).load(bannerItem.image)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.default_loading_product_image)
                    .error(R.drawable.default_loading_product_image)
                    .into(imageView)
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val now = System.currentTimeMillis()
                    // Same 800 ms debounce as the ad cell, keyed on this page's view.
                    if (now - ClickUtil.getLastClickTime(imageView) > 800 || imageView is Checkable) {
                        ClickUtil.setLastClickTime(imageView, now)
                        // position is zero-based, so the first banner is reported as index 1.
                        val params = hashMapOf("index" to (position + 1).toString(),
                                "url" to (bannerItem.url ?: ""))
                        ARouter.getInstance().navigation(IStatistics::class.java).onEventWithParams(context, "home_banner", params)
                        ARouter.getInstance().navigation(IRedirect::class.java).navigateWithFlag(context, bannerItem.url, true) // 打开 Banner链接
                    }
                }
            })
        }

        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as? ImageView)
    }

    /**
     * A null list clears all pages.
     */
    fun setImages(data: List<Image>?) {
        images.clear()
        if (data != null) {
            images.addAll(data)
        }
        notifyDataSetChanged()
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return images.size
    }

    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }
}
