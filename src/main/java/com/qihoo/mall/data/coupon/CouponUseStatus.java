/*
 * Two string codes that say whether a coupon can still be used ("0") or has already been used
 * ("1").
 */
package com.qihoo.mall.data.coupon;

public final class CouponUseStatus {
    public static final CouponUseStatus INSTANCE = new CouponUseStatus();
    public static final String USABLE = "0";
    public static final String USED = "1";

    private CouponUseStatus() {
    }
}
