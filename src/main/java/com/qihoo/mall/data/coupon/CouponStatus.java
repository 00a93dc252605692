/*
 * String codes for a coupon's claim state, "1" to "3"; "1" and "2" also appear in
 * CouponExpirationStatus with other meanings, so keep the two sets apart.
 */
package com.qihoo.mall.data.coupon;

public final class CouponStatus {
    public static final CouponStatus INSTANCE = new CouponStatus();
    public static final String AVAILABLE = "1";
    public static final String TAKEN = "2";
    public static final String LACK = "3";

    private CouponStatus() {
    }
}
