/*
 * Glide bitmap target that, after showing the bitmap, sets the ImageView's height so the bitmap
 * keeps its aspect ratio at the view's current width.
 */
package com.app.thirdparty.glide

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.request.target.BitmapImageViewTarget

class ScaleHeightBitmapTarget(target: ImageView) : BitmapImageViewTarget(target) {

    override fun setResource(bitmap: Bitmap?) {
        super.setResource(bitmap)
        bitmap?.let {
            val target = view as ImageView
            val bitmapHeight = bitmap.height
            val bitmapWidth = bitmap.width
            val viewWidth = target.width
            // Integer maths: a 1080-wide view and a 600x400 bitmap give 1080*400/600 = 720; an
            // unmeasured view of width 0 gets height 0.
            val viewHeight = viewWidth * bitmapHeight / bitmapWidth
            val lp = target.layoutParams
            lp.height = viewHeight
            target.layoutParams = lp
        }
    }
}
