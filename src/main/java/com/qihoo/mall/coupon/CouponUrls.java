/*
 * Builds three coupon URLs once, when the class first loads, from the mall main host plus a fixed
 * path, and exposes them through getters on the single INSTANCE.
 */
package com.qihoo.mall.coupon;

import com.qihoo.mall.common.network.HostConfig;

/**
 * 优惠券URL管理类
 * */

public final class CouponUrls {
    private CouponUrls(){}
    public static final CouponUrls INSTANCE =new CouponUrls();

    private static final String couponRuleUrl;

    private static final String couponInfoUrl;

    //适用商品接口
    private static final String availableItemUrl;

    static {
        // A fresh StringBuilder is made before each URL, so each value is only the host plus its
        // own path, for example host H gives H/user/getCouponsInfo.
        StringBuilder sb= new StringBuilder();
        sb.append(HostConfig.instance.getMallMainHost()).append("/qcms/help/couponrule.html");
        couponRuleUrl = sb.toString();
        sb = new StringBuilder();
        sb.append(HostConfig.instance.getMallMainHost()).append("/user/getCouponsInfo");
        couponInfoUrl = sb.toString();
        sb = new StringBuilder();
        sb.append(HostConfig.instance.getMallMainHost()).append("/coupon/avaliableItem");
        availableItemUrl = sb.toString();
    }


    public final String getCouponRuleUrl() {
        return couponRuleUrl;
    }

    public final String getCouponInfoUrl() {
        return couponInfoUrl;
    }

    public final String getAvailableItemUrl() {
        return availableItemUrl;
    }
}
