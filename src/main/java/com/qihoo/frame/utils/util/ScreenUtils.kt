/*
 * Reports screen size from AppContext2's display metrics as if the device were in portrait. In
 * landscape, width and height are swapped. setViewWidthRatio sizes a view from that portrait
 * width.
 */
package com.qihoo.frame.utils.util

import android.content.res.Configuration
import android.view.View
import com.qihoo.frame.utils.context.AppContext2

object ScreenUtils {
    /**
     * 设置view的宽度为屏幕宽度的特定比率
     */
    fun setViewWidthRatio(view: View?, ratio: Double) {
        view?.let {
            // A view that has no layout params yet is left unchanged.
            if (it.layoutParams != null) {
                val llp = it.layoutParams
                // For example, a width of 1080 and ratio 0.5 give 540. toInt truncates any
                // fraction, and in landscape the shorter portrait width is still used.
                llp.width = (getScreenWidth() * ratio).toInt()
                it.layoutParams = it.layoutParams
            }
        }
    }

    /**
     * 获取屏幕尺寸
     */
    fun getScreenSize(): IntArray {
        val size = IntArray(2)
        val metrics = AppContext2.context.resources.displayMetrics
        // For example, landscape metrics of 2400x1080 give [1080, 2400], the same as in portrait.
        if (AppContext2.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            size[0] = metrics.heightPixels
            size[1] = metrics.widthPixels
        } else {
            size[0] = metrics.widthPixels
            size[1] = metrics.heightPixels
        }
        return size
    }

    /**
     * 获取主屏的宽度
     */
    fun getScreenWidth(): Int {
        val metrics = AppContext2.context.resources.displayMetrics
        return if (AppContext2.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            metrics.heightPixels
        } else {
            metrics.widthPixels
        }
    }

    /**
     * 获取主屏的高度
     */
    fun getScreenHeight(): Int {
        return if (AppContext2.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppContext2.context.resources.displayMetrics.widthPixels
        } else {
            AppContext2.context.resources.displayMetrics.heightPixels
        }
    }
}
