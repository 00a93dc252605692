/*
 * Colors, character range and text for styling a coupon's role-prefixed title.
 */
package com.qihoo.mall.data.coupon

data class CouponRoleSpanInfo(
    val textColor:Int,
    val backgroundColor:Int,
    val start: Int,
    val end: Int,
    val string: String
)
