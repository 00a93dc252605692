/*
 * Holds two marketing URLs, the event popup and the coupon take address. Both are built once at
 * class load from the main mall host in HostConfig and read through getters on the single
 * INSTANCE.
 */
package com.qihoo.mall.marketing;

import com.qihoo.mall.common.network.HostConfig;

/**
 * marketing
 */
public final class MarketingUrls {
    public static final MarketingUrls INSTANCE = new MarketingUrls();
    private static final String EVENT_POPUP_URL;
    private static final String COUPON_TAKE_URL;

    private MarketingUrls() {

    }

    public final String getEventPopupUrl() {
        return EVENT_POPUP_URL;
    }

    public final String getCouponTakeUrl() {
        return COUPON_TAKE_URL;
    }

    static {
        EVENT_POPUP_URL = HostConfig.instance.getMallMainHost() + "/app/eventPopup";
        COUPON_TAKE_URL = HostConfig.instance.getMallMainHost() + "/coupon/take";
    }
}
