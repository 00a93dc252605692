/*
 * Pager adapter that shows one full-size ImageView per image URL, loads it with Glide, and on tap
 * opens the image preview route with the tapped index and the whole list. setImages replaces the
 * list, and because getItemPosition always returns POSITION_NONE, the pager then rebuilds every
 * page. Each page object is the ImageView itself, which destroyItem and isViewFromObject both rely
 * on.
 */
package com.qihoo.mall.product

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.ClickUtil
import android.widget.Checkable

class ImagePagerAdapter(private val context: Context) : PagerAdapter() {
    /**
     * The adapter owns this list; setImages changes its contents in place rather than replacing
     * the reference.
     */
    private val images = ArrayList<String>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // An index outside the list throws; the pager asks only for positions below getCount.
        val v = images[position]

        val view: View = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            setOnClickListener {
                val timeNow = System.currentTimeMillis()
                // Uses a fixed 800 ms throttle keyed on this ImageView rather than a constructor
                // threshold.
                if (timeNow - ClickUtil.getLastClickTime(this) > 800 || this is Checkable) {
                    ClickUtil.setLastClickTime(this, timeNow)
                    val itemView = this as ImageView
                    // The position is captured when the page is created. Since every page is
                    // rebuilt after setImages, it matches the current list.
                    ARouter.getInstance().build("/image/preview")
                        .withInt("position", position)
                        .withStringArrayList("image_preview_list", images)
                        .navigation(context)
                }
            }
        }
        container.addView(view)
        // The placeholder shows while the image loads, and the error drawable replaces it if
        // loading fails.
        Glide.with(context).load(v)
            .placeholder(R.drawable.default_loading_product_image)
            .error(R.drawable.default_loading_product_image_error)
            .into(view as ImageView)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The cast holds because instantiateItem returns the ImageView itself as the page object.
        container.removeView(obj as ImageView)
    }

    fun setImages(images: List<String>) {
        this.images.clear()
        this.images.addAll(images)
        notifyDataSetChanged()
    }

    /**
     * Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so new
     * images replace old ones even at the same index.
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return images.size
    }
}
