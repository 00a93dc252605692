/*
 * Holds the order URLs: list, detail, history, the two cancel endpoints, finish and pickup info.
 * Each is built once at class load by appending a fixed path to the main mall host from
 * HostConfig. The getters are static, so callers can read them without INSTANCE.
 */
package com.qihoo.mall.order;

import com.qihoo.mall.common.network.HostConfig;

/**
 * 订单单例
 */

public final class OrderUrls {
    public static final OrderUrls INSTANCE = new OrderUrls();
    private static final String ORDER_LIST_URL;
    private static final String ORDER_DETAIL_URL;
    private static final String ORDER_HISTORY_URL;
    private static final String CANCEL_PAYED_ORDER_URL;
    private static final String CANCEL_ORDER_URL;
    private static final String FINISH_ORDER_URL;
    private static final String PICKUP_INFO_URL;

    private OrderUrls() {

    }

    /**
     * Static getter: returns the string fixed at class load, with no further HostConfig call.
     */
    public static String getOrderListUrl() {
        return ORDER_LIST_URL;
    }

    public static String getOrderDetailUrl() {
        return ORDER_DETAIL_URL;
    }

    public static String getOrderHistoryUrl() {
        return ORDER_HISTORY_URL;
    }

    public static String getCancelPayedOrderUrl() {
        return CANCEL_PAYED_ORDER_URL;
    }

    public static String getCancelOrderUrl() {
        return CANCEL_ORDER_URL;
    }

    public static String getFinishOrderUrl() {
        return FINISH_ORDER_URL;
    }

    public static String getPickupInfoUrl() {
        return PICKUP_INFO_URL;
    }

    static {
        ORDER_LIST_URL = HostConfig.instance.getMallMainHost() + "/app/myorder";
        ORDER_DETAIL_URL = HostConfig.instance.getMallMainHost() + "/app/myorderdetail";
        ORDER_HISTORY_URL = HostConfig.instance.getMallMainHost() + "/user/orderhis";
        // Paid-order cancellation has its own path, separate from CANCEL_ORDER_URL on the next
        // line.
        CANCEL_PAYED_ORDER_URL = HostConfig.instance.getMallMainHost() + "/app/cancelmypayedorder";
        CANCEL_ORDER_URL = HostConfig.instance.getMallMainHost() + "/app/cancelmyorder";
        FINISH_ORDER_URL = HostConfig.instance.getMallMainHost() + "/user/finishmyorder";
        // Unlike the others this path starts with /Addressmap, and the capital A is part of the
        // string.
        PICKUP_INFO_URL = HostConfig.instance.getMallMainHost() + "/Addressmap/pickupinfo";
    }
}
