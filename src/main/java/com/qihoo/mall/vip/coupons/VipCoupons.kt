package com.qihoo.mall.vip.coupons

/**
 * 会员优惠券列表
 */
data class VipCoupons(val couponlist: List<VipCoupon>?)
