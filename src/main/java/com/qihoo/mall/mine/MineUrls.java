/*
 * Holds the order-count and settings URLs for the personal center, built once at class load from
 * the main mall host plus fixed paths. Callers read them through the single INSTANCE.
 */
package com.qihoo.mall.mine;

import com.qihoo.mall.common.network.HostConfig;

/**
 * 我的-单例
 */

public final class MineUrls {
    public static final MineUrls INSTANCE = new MineUrls();
    private static final String ORDER_NUM_URL;
    private static final String SETTING_URL;

    private MineUrls() {

    }

    public final String getOrderNumUrl() {
        return ORDER_NUM_URL;
    }

    public final String getSettingUrl() {
        return SETTING_URL;
    }

    static {
        ORDER_NUM_URL = HostConfig.instance.getMallMainHost() + "/app/ordernum";
        SETTING_URL = HostConfig.instance.getMallMainHost() + "/mcenter/setting";
    }
}
