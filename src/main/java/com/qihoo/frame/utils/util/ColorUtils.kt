package com.qihoo.frame.utils.util

import android.graphics.Color

/**
 * Returns null instead of throwing for text Color.parseColor rejects, e.g. "#12".
 */
fun String.parseColorOrNull(): Int? {
    return try {
        Color.parseColor(this)
    } catch (e: Exception) {
        null
    }
}

/**
 * The colour parse for callers that reach it as ColorUtils.parseColorOrNull; null text gives null.
 */
object ColorUtils {
    fun parseColorOrNull(color: String?): Int? = color?.parseColorOrNull()
}
