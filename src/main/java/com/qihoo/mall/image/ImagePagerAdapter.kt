/*
 * Pages through image URLs, building one zoomable PhotoView per page and loading it with Glide.
 * The view itself is the page key: instantiateItem adds and returns it, isViewFromObject compares
 * by identity, and destroyItem removes it. Tapping a photo calls
 * ImagePreviewActivity.refreshActionBar when hosted there, and otherwise finishes the hosting
 * Activity.
 */
package com.qihoo.mall.image

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.OnPhotoTapListener
import com.github.chrisbanes.photoview.PhotoView

class ImagePagerAdapter(private val context: Context, private val images: List<String>) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = PhotoView(container.context)
        itemView.setOnPhotoTapListener(object : OnPhotoTapListener {
            override fun onPhotoTap(view: ImageView, x: Float, y: Float) {
                // apply returns its receiver, so the elvis branch runs only when context is not an
                // ImagePreviewActivity; a non-Activity context makes the tap do nothing.
                context.takeIf { it is ImagePreviewActivity }?.apply {
                    (context as ImagePreviewActivity).refreshActionBar()
                }?: context.takeIf { it is Activity }?.apply {
                    (context as Activity).finish()
                }
            }
        })
        val imageUrl = images[position]
        Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .placeholder(R.drawable.default_loading_product_image)
                .error(R.drawable.default_loading_product_image_error)
                .dontAnimate()
                .into(itemView)

        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun getCount(): Int {
        return images.size
    }
}
