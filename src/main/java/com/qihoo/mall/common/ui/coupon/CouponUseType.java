package com.qihoo.mall.common.ui.coupon;

/**
 * CouponUseTypeMap looks up by ordinal, so reordering is fine, but a new constant needs a map
 * entry.
 */
public enum CouponUseType {
    CouponTake,
    CouponUse,  // 优惠券 - 可使用
    CouponUsed, // 优惠券 - 已使用
}
