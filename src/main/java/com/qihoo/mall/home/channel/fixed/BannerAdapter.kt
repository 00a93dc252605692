/*
 * Drives a ViewPager of banner images. setImages replaces the list and notifies, and
 * instantiateItem builds one full-size ImageView per CategoryImage. Each ImageView loads its
 * picture with Glide and gets a BannerClickListener that opens the image's url. The returned
 * ImageView is itself the page key, which isViewFromObject and destroyItem rely on.
 */
package com.qihoo.mall.home.channel.fixed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide

class BannerAdapter(private val context: Context) : PagerAdapter() {
    private val images = ArrayList<CategoryImage>()

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun getCount(): Int {
        return images.size
    }

    /**
     * Reporting POSITION_NONE for every page makes the ViewPager drop and re-create all pages
     * after notifyDataSetChanged, so a new list from setImages is actually shown.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as ImageView)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val category = images[position]
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        Glide.with(context)
            .asBitmap()
            .load(category.image)
            .fitCenter()
            .centerInside()
            .dontAnimate()
            .into(imageView)
        // 800 is the click-debounce window in milliseconds.
        imageView.setOnClickListener(BannerClickListener(imageView, 800, this, category))
        container.addView(imageView)
        return imageView
    }

    fun setImages(images: List<CategoryImage>) {
        this.images.clear()
        this.images.addAll(images)
        notifyDataSetChanged()
    }

    fun getContext() = context
}
