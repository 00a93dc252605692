/*
 * Supplies one order endpoint URL, fixed at class load from HostConfig's main mall host; its
 * getter is static, so it needs no INSTANCE.
 */
package com.qihoo.mall.buy.now;

import com.qihoo.mall.common.network.HostConfig;

public final class BuyNowUrls {
    public static final BuyNowUrls INSTANCE = new BuyNowUrls();

    private static final String orderUrl = HostConfig.INSTANCE.getMallMainHost() + "/neworder/order";

    private BuyNowUrls() {
    }

    public static String getOrderUrl() {
        return orderUrl;
    }
}
