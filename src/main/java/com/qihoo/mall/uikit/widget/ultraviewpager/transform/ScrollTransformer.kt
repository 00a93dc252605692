/*
 * Page transformer that cancels the pager's horizontal slide and shifts each page by its position
 * times its height, so pages appear to move vertically.
 */
package com.qihoo.mall.uikit.widget.ultraviewpager.transform

import android.view.View

import androidx.viewpager.widget.ViewPager

class ScrollTransformer : ViewPager.PageTransformer {
    private var lastTranslationY = 0f
    override fun transformPage(view: View, position: Float) {
        view.translationX = -position * view.width
        lastTranslationY = position * view.height
        view.translationY = lastTranslationY
    }
}
