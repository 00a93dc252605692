/*
 * Coupon type strings; NORMAL and EXCHANGE hold "ITEM" and "REDEEM", so match on these values
 * rather than the constant names.
 */
package com.qihoo.mall.data.coupon;

public final class CouponType {
    public static final CouponType INSTANCE = new CouponType();
    public static final String NORMAL = "ITEM";
    public static final String EXCHANGE = "REDEEM";
    public static final String POSTAGE = "POSTAGE";

    private CouponType() {
    }
}
