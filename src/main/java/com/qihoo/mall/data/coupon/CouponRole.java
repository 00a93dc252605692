/*
 * Coupon role strings; FRESH holds the value "NEWUSER", not its own name.
 */
package com.qihoo.mall.data.coupon;

public final class CouponRole {
    public static final CouponRole INSTANCE = new CouponRole();
    public static final String FRESH = "NEWUSER";
    public static final String VIP = "VIP";

    private CouponRole() {
    }
}
