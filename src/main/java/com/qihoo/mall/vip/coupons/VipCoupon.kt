package com.qihoo.mall.vip.coupons

/**
 * 会员优惠券
 */
data class VipCoupon(val coupon_id: String?,
                     val type: String?,
                     val item_id: String?,
                     val comment: String?,
                     val full: String?,
                     val minus: String?,
                     val instructions: String?,
                     val start_time: String?,
                     val end_time: String?,
                     val can_take: Boolean?)
