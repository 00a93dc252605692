/*
 * Two int codes that tell a coupon (0) apart from a code (1).
 */
package com.qihoo.mall.data.coupon;

public final class CouponFlag {
    public static final CouponFlag INSTANCE = new CouponFlag();
    public static final int COUPON = 0;
    public static final int CODE = 1;

    private CouponFlag() {
    }
}
