/*
 * Holds the hot-list and lucky-draw URLs for the pay result screen, each built once at class load
 * from the main mall host.
 */
package com.qihoo.mall.payresult;

import com.qihoo.mall.common.network.HostConfig;

public final class PayResultUrls {

    public static final PayResultUrls INSTANCE = new PayResultUrls();
    private static final String HOT_LIST_URL;
    private static final String LUCKY_DRAW_URL;

    private PayResultUrls() {

    }

    public final String getHotListUrl() {
        return HOT_LIST_URL;
    }

    public final String getLuckyDrawUrl() {
        return LUCKY_DRAW_URL;
    }

    static {
        HOT_LIST_URL = HostConfig.instance.getMallMainHost() + "/index/gethotlist";
        LUCKY_DRAW_URL = HostConfig.instance.getMallMainHost() + "/sale/goToLuckDraw";
    }
}
