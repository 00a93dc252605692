package com.qihoo.mall.home

/**
 * The ids and resources that the floors reach under R2: each points at its entry in R.
 */
object R2 {
    object Id {
        val commend_ad_background = R.id.commend_ad_background
        val commend_ad = R.id.commend_ad
        val commendBanner = R.id.commendBanner
        val commendBannerBackground = R.id.commendBannerBackground
        val commendBannerViewPagerIndicator = R.id.commendBannerViewPagerIndicator
    }

    object Drawable2 {
        val default_loading_product_image = R.drawable.default_loading_product_image
        val home_commend_indicator_focus = R.drawable.home_commend_indicator_focus
        val home_commend_indicator_normal = R.drawable.home_commend_indicator_normal
        val multi_status_loading = R.drawable.multi_status_loading
    }

    object Dimen {
        val spacing_12_5 = R.dimen.spacing_12_5
    }
}
