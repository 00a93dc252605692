/*
 * Character range and text used to style a coupon's reduction amount.
 */
package com.qihoo.mall.data.coupon

data class CouponReduceSpanInfo(
    val start: Int,
    val end: Int,
    val string: String
)
