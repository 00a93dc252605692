/*
 * onDraw lays the bar out in three parts along the middle line: the orange reached line, the
 * percentage text where that line ends, and the grey remainder after the text.
 */
package com.qihoo.mall.update.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The update dialog's download bar: the reached part, the percentage and the part still to come.
 */
class NumberProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var max = 100
        set(value) {
            field = value
            invalidate()
        }

    var progress = 0
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * resources.displayMetrics.scaledDensity }

    override fun onDraw(canvas: Canvas) {
        // The percentage is an integer rounded down, and 0 when max is 0 or less. For example, 37
        // of 200 shows 18%.
        val text = "${if (max > 0) progress * 100 / max else 0}%"
        val textWidth = paint.measureText(text)
        // The bar's length leaves out the text width, so at full progress the text ends exactly at
        // the right edge.
        val reached = (width - textWidth) * (if (max > 0) progress.coerceIn(0, max).toFloat() / max else 0f)
        val middle = height / 2f
        paint.color = Color.parseColor("#FF6A00")
        canvas.drawRect(0f, middle - 2, reached, middle + 2, paint)
        canvas.drawText(text, reached, middle - (paint.descent() + paint.ascent()) / 2, paint)
        paint.color = Color.parseColor("#CCCCCC")
        canvas.drawRect(reached + textWidth, middle - 2, width.toFloat(), middle + 2, paint)
    }
}
