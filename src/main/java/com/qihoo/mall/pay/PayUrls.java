/*
 * Holds three payment URLs: mobile pay, pay-status query and pay-channel info. Each is built once
 * at class load from the main mall host in HostConfig and read through the single INSTANCE.
 */
package com.qihoo.mall.pay;

import com.qihoo.mall.common.network.HostConfig;

/**
 * 支付单例
 */

public final class PayUrls {

    public static final PayUrls INSTANCE = new PayUrls();
    private static final String MOBILE_PAY_URL;
    private static final String QUERY_PAY_STATUS_URL;
    private static final String PAY_CHANNEL_INFO_URL;

    private PayUrls() {

    }

    public final String getMobilePayUrl() {
        return MOBILE_PAY_URL;
    }

    public final String getQueryPayStatusUrl() {
        return QUERY_PAY_STATUS_URL;
    }

    public final String getPayChannelInfoUrl() {
        return PAY_CHANNEL_INFO_URL;
    }

    static {
        MOBILE_PAY_URL = HostConfig.instance.getMallMainHost() + "/sale/mobilepay";
        QUERY_PAY_STATUS_URL = HostConfig.instance.getMallMainHost() + "/sale/queryPayStatus";
        PAY_CHANNEL_INFO_URL = HostConfig.instance.getMallMainHost() + "/neworder/getPayChannelInfo";
    }
}
