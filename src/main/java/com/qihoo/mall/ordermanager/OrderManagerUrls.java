/*
 * Holds the new-order URL, built once at class load from the main mall host plus a fixed path and
 * read through INSTANCE.
 */
package com.qihoo.mall.ordermanager;

import com.qihoo.mall.common.network.HostConfig;

public final class OrderManagerUrls {
    public static final OrderManagerUrls INSTANCE = new OrderManagerUrls();
    private static final String NEW_ORDER_URL;

    private OrderManagerUrls() {

    }

    public final String getNewOrderUrl() {
        return NEW_ORDER_URL;
    }

    static {
        NEW_ORDER_URL = HostConfig.instance.getMallMainHost() + "/neworder/order";
    }
}
