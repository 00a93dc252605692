/*
 * Drawable version of the height-scaling target that, after the drawable is shown, sets the
 * ImageView's height from its width and the drawable's aspect ratio.
 */
package com.app.thirdparty.glide

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.DrawableImageViewTarget

class ScaleHeightDrawableTarget(target: ImageView) : DrawableImageViewTarget(target) {

    override fun setResource(drawable: Drawable?) {
        super.setResource(drawable)
        drawable?.let {
            val target = view as ImageView
            // Uses the drawable's current bounds, not its intrinsic size; bounds of 300x200 with a
            // 720-wide view give a height of 720*200/300 = 480.
            val bitmapHeight = drawable.bounds.height()
            val bitmapWidth = drawable.bounds.width()
            val viewWidth = target.width
            val viewHeight = viewWidth * bitmapHeight / bitmapWidth
            val lp = target.layoutParams
            lp.height = viewHeight
            target.layoutParams = lp
        }
    }
}
