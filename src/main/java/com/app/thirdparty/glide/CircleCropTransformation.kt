/*
 * Glide transformation that crops a bitmap to a centred circle with a transparent surround. The
 * output keeps the source's width and height, and the requested outWidth and outHeight are not
 * used. updateDiskCacheKey feeds only the class name, so every instance shares one cache key.
 */
package com.app.thirdparty.glide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class CircleCropTransformation : BitmapTransformation() {

    private fun circleCrop(pool: BitmapPool, source: Bitmap): Bitmap {
        val width = source.width
        val height = source.height

        // ARGB_8888 with alpha enabled lets the area outside the circle stay transparent instead
        // of being filled.
        val bitmap: Bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setHasAlpha(true)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true

        val canvas = Canvas(bitmap)
        // The circle's diameter is the shorter side of the bitmap.
        (if (bitmap.width > bitmap.height) {
            bitmap.height
        } else {
            bitmap.width.let {
                bitmap.height.let { height ->
                    bitmap.width
                }
            }
        }).let {
            // The circle is centred in the middle of the bitmap. For 200x100 the radius is 50,
            // centred at (100, 50). An odd
            // side truncates: 101 gives a radius of 50.
            val radius = (it / 2).toFloat()
            canvas.drawCircle(bitmap.width / 2f, bitmap.height / 2f, radius, paint)
        }
        // SRC_IN keeps source pixels only where the circle was already painted, so the circle must
        // be drawn first because it acts as the mask that crops the image.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(source, 0f, 0f, paint)
        return bitmap
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return circleCrop(pool, toTransform)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(idBytes)
    }

    companion object {
        private val ID = CircleCropTransformation::class.java.name
        private val idBytes =
            ID.toByteArray(Key.CHARSET)
    }
}
