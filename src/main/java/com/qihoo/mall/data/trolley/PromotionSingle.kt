/*
 * Holds a price, tag and booking entry. It is not Serializable, unlike Promotion.
 */
package com.qihoo.mall.data.trolley

/**
 * 包含到手价&角标信息&预约信息
 */
data class PromotionSingle(
        val tag: String,
        val text: String,
        val price: String?,
        val type: String?,
        val url: String?,
        val leftTime: Long?
) {
    /**
     * Fixed group-name strings, written in upper case.
     */
    companion object {
        const val GROUP_NORMAL = "NORMAL"
        const val GROUP_BARGAIN = "BARGAIN"
        const val GROUP_GROUPBUY = "GROUPBUY"
        const val GROUP_APP_RUSH = "APP_RUSH"
        const val GROUP_VIP = "VIP"
        const val GROUP_BRAND_DAY = "BRAND_DAY"
    }
}
