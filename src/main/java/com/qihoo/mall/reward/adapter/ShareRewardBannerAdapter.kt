/*
 * Feeds a ViewPager with one full-size image page per banner. Each page is built on demand, added
 * to the container and returned as its own key, so the identity check and the removal both work on
 * that same ImageView. setBanners swaps the whole list and tells the pager to refresh. A tap on a
 * page goes through a listener that ignores repeat taps within 800 ms, then asks the redirect
 * service to open the banner's url.
 */
package com.qihoo.mall.reward.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Checkable
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.reward.R
import com.qihoo.mall.reward.entity.ShareRewardBanner

class ShareRewardBannerAdapter(private val context: Context) : PagerAdapter() {
    private val banners = ArrayList<ShareRewardBanner>()

    /**
     * A new ImageView is built for every page, with no recycling; Glide shows a placeholder while
     * loading and a separate image on failure.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = banners[position]
        val bannerView = ImageView(context)
        bannerView.scaleType = ImageView.ScaleType.CENTER_CROP
        bannerView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        Glide.with(context)
            .load(item.pic)
            .placeholder(R.drawable.default_loading_product_image)
            .error(R.drawable.default_loading_product_image_error)
            .into(bannerView)
        bannerView.setOnClickListener(
            BannerClickListener(
                bannerView,
                800,
                this, item
            )
        )
        container.addView(bannerView)
        return bannerView
    }

    /**
     * The cast always succeeds because instantiateItem only returns ImageViews.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as ImageView)
    }

    /**
     * Pages are keyed by the view itself, so a plain identity comparison is enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun getCount(): Int {
        return banners.size
    }

    /**
     * Replaces the old list completely rather than appending to it.
     */
    fun setBanners(list: List<ShareRewardBanner>) {
        banners.clear()
        banners.addAll(list)
        notifyDataSetChanged()
    }


    /**
     * Throttles taps per view: ClickUtil records the time of the last tap it accepted for that
     * view.
     */
    class BannerClickListener(
        private val clickedView: View,
        private val delay: Long,
        private val adapter: ShareRewardBannerAdapter,
        private val banner: ShareRewardBanner
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMills = System.currentTimeMillis()
            // ignore repeated clicks within the delay, except on checkable views
            if (currentTimeMills - ClickUtil.getLastClickTime(clickedView)
                > delay || clickedView is Checkable
            ) {
                ClickUtil.setLastClickTime(clickedView, currentTimeMills)
                (clickedView as ImageView)
                // Opens the banner's url from the adapter's context through the IRedirect service
                // that ARouter looks up.
                ARouter.getInstance()
                    .navigation(IRedirect::class.java)
                    .navigateWithFlag(
                        adapter.context,
                        banner.url,
                        true
                    )
            }
        }

    }
}
