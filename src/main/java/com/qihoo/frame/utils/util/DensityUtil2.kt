/*
 * Converts between dp, sp and pixels using the display metrics of the given context, or of
 * AppContext2.context when none is passed. Int overloads widen to Float and delegate, and
 * DensityUtil2 forwards to these top-level functions.
 */
package com.qihoo.frame.utils.util

import android.content.Context
import com.qihoo.frame.utils.context.AppContext2

fun dpToPx(dp: Float, context: Context? = null): Int {
    val ctx = context ?: AppContext2.context
    val scale = ctx.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 10dp at
    // density 2.75 gives 27.5 + 0.5 = 28.
    return (dp * scale + 0.5f).toInt()
}

fun dpToPx(dp: Int, context: Context? = null): Int {
    return dpToPx(dp.toFloat(), context)
}

fun dpToPxFloat(dp: Float, context: Context? = null): Float {
    val ctx = context ?: AppContext2.context
    val scale = ctx.resources.displayMetrics.density
    // No rounding here, so 10dp at density 2.75 stays 27.5.
    return dp * scale
}

fun dpToPxFloat(dp: Int, context: Context? = null): Float {
    return dpToPxFloat(dp.toFloat(), context)
}

fun pxToDp(pixel: Int, context: Context? = null): Float {
    val ctx = context ?: AppContext2.context
    val scale = ctx.resources.displayMetrics.density
    return pixel / scale
}

fun spToPx(sp: Float, context: Context? = null): Float {
    val ctx = context ?: AppContext2.context
    // scaledDensity includes the user's font size setting, so sp results follow it while dp
    // results do not.
    val fontScale = ctx.resources.displayMetrics.scaledDensity
    return sp * fontScale
}

fun spToPx(sp: Int, context: Context? = null): Float {
    return spToPx(sp.toFloat(), context)
}

/** sp to px. */
fun Float.spToPx(): Float = spToPx(this, null)

/** dp to px. */
fun Float.toPx(): Float = dpToPxFloat(this)

/**
 * The conversions above, for callers that reach them as DensityUtil2.dpToPx.
 */
object DensityUtil2 {
    fun dpToPx(dp: Float): Int = dpToPx(dp, null)

    fun dpToPx(dp: Int, context: Context? = null): Int = com.qihoo.frame.utils.util.dpToPx(dp, context)

    fun dpToPxFloat(dp: Int): Float = dpToPxFloat(dp, null)
}
