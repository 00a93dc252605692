/*
 * Glide transformation that redraws a bitmap in shades of gray at its original size. It paints the
 * source through a zero-saturation colour matrix onto a bitmap taken from the pool. It takes no
 * parameters, so its disk cache key is the class name alone.
 */
package com.app.thirdparty.glide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class GrayscaleTransformation : BitmapTransformation() {

    private fun grayscale(pool: BitmapPool, toTransform: Bitmap): Bitmap {
        // Create a mutable bitmap with the same size, since the source bitmap may be immutable.
        val result: Bitmap = pool.get(
            toTransform.width, toTransform.height, toTransform.config ?: Bitmap.Config.ARGB_8888
        )
        // A source with no config gets an ARGB_8888 result; density is copied so the gray copy is
        // scaled like the source when drawn.
        result.density = toTransform.density

        val canvas = Canvas(result)

        val saturation = 0f // completely unsaturated means grayscale
        val saturationMatrix = ColorMatrix()
        // Saturation 0 replaces each colour with a weighted mix of its red, green and blue while
        // leaving alpha unchanged, so transparent areas stay transparent.
        saturationMatrix.setSaturation(saturation)

        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(saturationMatrix)
        canvas.drawBitmap(toTransform, 0f, 0f, paint)

        return result
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return grayscale(pool, toTransform)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(idBytes)
    }

    companion object {
        private val ID = GrayscaleTransformation::class.java.name
        private val idBytes =
            ID.toByteArray(Key.CHARSET)
    }
}
