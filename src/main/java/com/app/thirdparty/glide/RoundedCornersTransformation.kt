/*
 * Glide transformation that rounds each corner of a bitmap with its own radius in pixels, keeping
 * the source size. roundBitmap fills a rounded-rectangle path with a shader of the source. The
 * cache key adds the radii, so transformations with different radii cache separately.
 */
package com.app.thirdparty.glide

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest

class RoundedCornersTransformation constructor(
    private val topLeft: Int = 0,
    private val topRight: Int = 0,
    private val bottomRight: Int = 0,
    private val bottomLeft: Int = 0
) : BitmapTransformation() {

    /**
     * Gives all four corners the same radius; calling with no arguments instead uses the primary
     * constructor's zeros.
     */
    constructor(radius: Int) : this(radius, radius, radius, radius)

    private fun roundBitmap(pool: BitmapPool, source: Bitmap): Bitmap {
        // With every radius zero there is nothing to round, so the source itself is returned and
        // no pooled bitmap is taken.
        if (topLeft == 0 && topRight == 0 && bottomRight == 0 && bottomLeft == 0) {
            return source
        }

        val width: Int = source.width
        val height: Int = source.height

        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setHasAlpha(true)

        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // addRoundRect reads an x and y radius per corner in the order top-left, top-right,
        // bottom-right, bottom-left; equal x and y give circular corners.
        val radii = floatArrayOf(
            topLeft.toFloat(), topLeft.toFloat(),
            topRight.toFloat(), topRight.toFloat(),
            bottomRight.toFloat(), bottomRight.toFloat(),
            bottomLeft.toFloat(), bottomLeft.toFloat()
        )
        val path = Path()
        path.addRoundRect(rect, radii, Path.Direction.CW)
        canvas.drawPath(path, paint)
        return bitmap
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return roundBitmap(pool, toTransform)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The disk cache key is built from the class name and the four corner radii.
        messageDigest.update(idBytes)
        // Four 4-byte ints fill the 16 bytes, so radii (8, 8, 0, 0) and (0, 0, 8, 8) produce
        // different keys.
        messageDigest.update(
            ByteBuffer.allocate(16).putInt(topLeft).putInt(topRight).putInt(bottomRight).putInt(bottomLeft).array()
        )
    }

    companion object {
        private val ID: String = RoundedCornersTransformation::class.java.name
        private val idBytes =
            ID.toByteArray(Key.CHARSET)
    }
}
