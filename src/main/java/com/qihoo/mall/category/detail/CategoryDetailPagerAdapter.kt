/*
 * Pager adapter that turns each entry into a full-size, center-cropped image loaded with Glide. A
 * tap on the image opens the entry's URL through the IRedirect service. setItems replaces the
 * entries and notifies the pager. Because getItemPosition always returns POSITION_NONE, the pager
 * destroys and recreates every page on each change instead of keeping old ones.
 */
package com.qihoo.mall.category.detail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.category.R
import com.qihoo.mall.common.iService.IRedirect

class CategoryDetailPagerAdapter(private val mContext: Context) : PagerAdapter() {

    private val list = ArrayList<CategoryDetailItem>()

    /**
     * Each page's key object is its own ImageView, which is why destroyItem can cast the object
     * and remove it directly.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun getCount(): Int = list.size

    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as ImageView)
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = list[position]

        val imageView = ImageView(mContext)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // -1 is MATCH_PARENT for both width and height.
        imageView.layoutParams = LinearLayout.LayoutParams(-1, -1)
        Glide.with(mContext).load(item.image).placeholder(R.drawable.default_loading_product_image)
            .error(R.drawable.default_loading_product_image_error).into(imageView)

        imageView.setOnClickListener {
            // Ignore repeated clicks within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            // With the 800 ms window, a second tap 500 ms after the first is dropped, while a tap
            // at 900 ms navigates. A plain ImageView is not Checkable, so that branch does not let
            // taps through here.
            if (currentTimeMillis - ClickUtil.getLastClickTime(imageView) > 800 || imageView is Checkable) {
                ClickUtil.setLastClickTime(imageView, currentTimeMillis)
                // Looks up the IRedirect service through ARouter and opens the entry's url,
                // passing true as the flag.
                ARouter.getInstance().navigation(IRedirect::class.java).navigateWithFlag(mContext, item.url, true)
            }
        }
        container.addView(imageView)

        return imageView
    }

    /**
     * This replaces the whole list. notifyDataSetChanged makes the pager rebuild its pages.
     */
    fun setItems(items: List<CategoryDetailItem>) {
        list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }

}
