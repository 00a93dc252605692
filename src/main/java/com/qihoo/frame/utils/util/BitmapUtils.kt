/*
 * Bitmap helpers that draw a source onto a new ARGB_8888 bitmap through a Canvas.
 */
package com.qihoo.frame.utils.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.Drawable

/**
 * Scales width and height separately, so the aspect ratio is not kept. For example, 100x50 into
 * 200x200 gives sx 2 and sy 4. A source already w by h is drawn with the identity matrix. Any area
 * the source does not cover shows bcolor.
 */
fun Bitmap.scaleBitmap(w: Int, h: Int, bcolor: Int): Bitmap {
    val newBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val cavas = Canvas(newBmp)
    val paint = Paint()
    cavas.drawColor(bcolor)
    val m = Matrix()
    val width = this.width
    val height = this.height
    if (width != w || height != h) {
        val sx = w.toFloat() / width
        val sy = h.toFloat() / height
        m.setScale(sx, sy)
    }
    cavas.drawBitmap(this, m, paint)
    return newBmp
}

/**
 * Sizes the bitmap from the intrinsic size and changes the drawable's bounds to match.
 * Bitmap.createBitmap throws when either size is zero or negative.
 */
fun Drawable.drawableToBitmap(): Bitmap {
    val width = this.intrinsicWidth
    val height = this.intrinsicHeight
    val config = Bitmap.Config.ARGB_8888
    val newBitmap = Bitmap.createBitmap(width, height, config)
    val canvas = Canvas(newBitmap)
    this.setBounds(0, 0, width, height)
    this.draw(canvas)
    return newBitmap
}

/** The same helpers called as members of an object. */
object BitmapUtils {
    fun drawableToBitmap(drawable: Drawable): Bitmap = drawable.drawableToBitmap()
}
