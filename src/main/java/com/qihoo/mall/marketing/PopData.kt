/*
 * Popup payload parsed by Gson; the JSON keys pic and desc map to image and description, and every
 * field may be null.
 */
package com.qihoo.mall.marketing

import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.coupon.Coupon

data class PopData(
    // 弹窗图片
    @SerializedName("pic")
    var image: String?,
    // 促销跳转链接
    var url: String?,
    // 促销描述
    @SerializedName("desc")
    var description: String?,
    // 新人优惠券
    var coupons: List<Coupon>?
)
