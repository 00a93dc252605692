/*
 * Describes a popup: a type constant from below, an image, an optional link and an untyped
 * payload.
 */
package com.qihoo.mall.data.dialog

data class MarketInfo(var type: Int,
                      var image: String,//Url
                      var url: String?,
                      var data: Any?) {
    companion object {
        /**
         * 通用弹窗
         */
        const val TYPE_COMMON = 0

        /**
         * 奖池
         */
        const val TYPE_JACPOT = 1
    }
}
