/*
 * Draws a run of text as a tag: a rounded rectangle in backgroundColor from the line's top to
 * bottom, with the text in textColor on it. getSize reserves room for the tag plus a trailing gap.
 * draw puts the paint's original color back afterward so later text keeps its color.
 */
package com.qihoo.mall.common.ui.coupon.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import com.qihoo.frame.utils.util.DensityUtil2
import kotlin.math.roundToInt

class CouponTagSpan(private val textColor: Int, private val backgroundColor: Int) : ReplacementSpan() {
    companion object {
        private val paddingPx = DensityUtil2.dpToPx(2.5F)
        private val radiusPx = DensityUtil2.dpToPxFloat(2).toFloat()
        private val extraWidthPx = DensityUtil2.dpToPx(3)
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val oldColor = paint.color
        paint.color = backgroundColor
        val rect = RectF(x, top.toFloat(), x + paint.measureText(text, start, end) + paddingPx * 2, bottom.toFloat())
        canvas.drawRoundRect(rect, radiusPx, radiusPx, paint)
        paint.color = textColor
        canvas.drawText(text ?: "", start, end, x + paddingPx, y * 0.9F, paint)
        paint.color = oldColor
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // Example: 40px of text with paddingPx 5 and extraWidthPx 6 gives 56, and draw fills only
        // the first 50 of those pixels.
        return paint.measureText(text, start, end).roundToInt() + paddingPx * 2 + extraWidthPx
    }
}
