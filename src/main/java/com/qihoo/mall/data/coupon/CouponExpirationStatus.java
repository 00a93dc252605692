/*
 * String codes for a coupon's expiry state, "0" to "2"; they are Strings, so compare them with
 * equals, not as numbers.
 */
package com.qihoo.mall.data.coupon;

public final class CouponExpirationStatus {
    public static final CouponExpirationStatus INSTANCE = new CouponExpirationStatus();
    public static final String AVAILABLE = "0";
    public static final String EXPIRING = "1";
    public static final String EXPIRED = "2";

    private CouponExpirationStatus() {
    }
}
