/*
 * Gson wrapper whose JSON data array becomes the coupons list.
 */
package com.qihoo.mall.data.coupon

import com.google.gson.annotations.SerializedName

data class CouponList(
    @SerializedName("data") val coupons: List<Coupon>?
)
