/*
 * Rect from the origin to the display's width and height in pixels.
 */
package com.qihoo.mall.uikit.widget.touch

import android.graphics.Rect
import android.util.DisplayMetrics

fun DisplayMetrics.getScreenBounds(): Rect {
    return Rect(0, 0, widthPixels, heightPixels)
}
