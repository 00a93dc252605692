/*
 * Maps each CouponUseType ordinal to a switch case number: CouponUse 1, CouponTake 2, CouponUsed
 * 3. The array is sized by values().length, so any added constant reads 0.
 */
package com.qihoo.mall.common.ui.coupon;

/**
 * CouponUseType 的 switch 映射表
 * */
public final class CouponUseTypeMap {
    public static final int[] $SwitchMap$com$qihoo$mall$common$ui$coupon$CouponUseType = new int[CouponUseType.values().length];

    static {
        $SwitchMap$com$qihoo$mall$common$ui$coupon$CouponUseType[CouponUseType.CouponUse.ordinal()] = 1;
        $SwitchMap$com$qihoo$mall$common$ui$coupon$CouponUseType[CouponUseType.CouponTake.ordinal()] = 2;
        $SwitchMap$com$qihoo$mall$common$ui$coupon$CouponUseType[CouponUseType.CouponUsed.ordinal()] = 3;
    }
}
