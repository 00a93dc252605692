/*
 * Glide ImageView target that shows the loaded bitmap as a circular RoundedBitmapDrawable instead
 * of setting it directly, and shows nothing when the ImageView is null.
 */
package com.app.thirdparty.glide

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.request.target.ImageViewTarget

class RoundedBitmapImageTarget(
    private val imageView: ImageView?
) : ImageViewTarget<Bitmap>(imageView) {

    override fun setResource(bitmap: Bitmap?) {
        if (imageView != null) {
            val context: Context = imageView.context
            val circularBitmapDrawable =
                RoundedBitmapDrawableFactory.create(context.resources, bitmap)
            // Circular mode makes the corner radius half the shorter side, so a non-square bitmap
            // is clipped to a circle.
            circularBitmapDrawable.isCircular = true
            imageView.setImageDrawable(circularBitmapDrawable)
        }
    }
}
