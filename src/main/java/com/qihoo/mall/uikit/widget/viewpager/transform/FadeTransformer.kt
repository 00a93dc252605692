/*
 * Page transformer that fades pages linearly by their distance from the center, cancels the
 * horizontal slide and shifts pages vertically instead.
 */
package com.qihoo.mall.uikit.widget.viewpager.transform

import android.view.View

import androidx.viewpager.widget.ViewPager

class FadeTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        // Alpha is 1 minus the absolute position, so 0.25 or -0.25 gives 0.75; pages more than one
        // page away are hidden.
        view.alpha = when {
            position in 0f..1f -> {
                1 - position
            }
            position in -1f..0f -> {
                1 + position
            }
            else -> {
                0f
            }
        }

        view.translationX = -position * view.width
        view.translationY = position * view.height
    }
}
