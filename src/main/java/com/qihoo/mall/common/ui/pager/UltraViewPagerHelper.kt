package com.qihoo.mall.common.ui.pager

import com.qihoo.mall.uikit.widget.ultraviewpager.UltraViewPager

/**
 * Shared set-up of the banner pagers.
 */
object UltraViewPagerHelper {
    private const val BANNER_INTERVAL = 3000L

    /**
     * Banners turn by themselves only when there is more than one to show.
     */
    fun setup(autoScroll: Boolean, pager: UltraViewPager) {
        if (autoScroll) {
            pager.setAutoScroll(BANNER_INTERVAL)
        } else {
            pager.disableAutoScroll()
        }
    }
}
