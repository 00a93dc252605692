/*
 * Holds the order-submission URLs: active coupons, pickup list, saving the order and the coin rule
 * page, all on the mall main host. The first two are public fields and the last two are private.
 * Every one is also available through a static getter, each fixed at class initialization.
 */
package com.qihoo.mall.submitorder;

import com.qihoo.mall.common.network.HostConfig;

public final class SubmitOrderUrls {

    public static final SubmitOrderUrls INSTANCE = new SubmitOrderUrls();
    public static final String activeCoupon = HostConfig.Companion.getMallMainHost() + "/neworder/activeCoupon";
    public static final String pickupList = HostConfig.Companion.getMallMainHost() + "/Addressmap/pickuplist";
    private static final String saveOrder = HostConfig.Companion.getMallMainHost() + "/neworder/saveuserorder";
    private static final String coinRule = HostConfig.Companion.getMallMainHost() + "/qcms/help/rulecoin.html";

    private SubmitOrderUrls() {

    }

    public static String getActiveCoupon() {
        return activeCoupon;
    }

    public static String getPickupList() {
        return pickupList;
    }

    public static String getSaveOrder() {
        return saveOrder;
    }

    public static String getCoinRule() {
        return coinRule;
    }
}
