/*
 * Draws the drawable scaled so its width matches the view's width, with its bottom edge on the
 * view's bottom edge; the ImageView scale type is ignored. With no drawable it falls back to
 * normal ImageView drawing. The matrix is rebuilt on every draw from the current view size and
 * drawable bounds.
 */
package com.qihoo.mall.uikit.widget.image

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.widget.ImageView

class BCImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ImageView(context, attrs, defStyle) {

    private val matrix: Matrix = Matrix()

    init {
        setPadding(0,0,0,0)
    }

    override fun onDraw(canvas: Canvas?) {

        drawable ?: run {
            super.onDraw(canvas)
            return
        }

        val viewWidth = width.toFloat() // 获取控件宽度
        val viewHeight = height.toFloat() // 获取控件高度
        val drawableIntrinsicWidth = drawable.bounds.width().toFloat() // 获取 Drawable 宽度
        val drawableIntrinsicHeight = drawable.bounds.height().toFloat() // 获取 Drawable 高度
        val scale = viewWidth / drawableIntrinsicWidth // 计算比例
        matrix.reset()
        matrix.postScale(scale, scale)
        // Example: a 100x50 view and a 200x200 drawable give scale 0.5, so the drawable becomes
        // 100x100 and is shifted by 50 - 100 = -50, which crops its top half.
        matrix.postTranslate(0f, viewHeight - (drawableIntrinsicHeight * scale))

        canvas?.let {
            val count = it.saveCount
            it.save()
            it.concat(matrix)
            drawable.draw(it)
            it.restoreToCount(count)
        }
    }
}
