/*
 * Holds one coupon's usable flag, looked up by coupon id when coupon states are merged into the
 * coupon list.
 */
package com.qihoo.mall.marketing

class CouponUseState(
    // 优惠券可用状态
    val usable: String
)
