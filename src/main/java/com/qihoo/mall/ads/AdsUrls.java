/*
 * Exposes one grid endpoint URL, built once at class load from HostConfig's main mall host,
 * through INSTANCE.
 */
package com.qihoo.mall.ads;

import com.qihoo.mall.common.network.HostConfig;

public final class AdsUrls {
    public static final AdsUrls INSTANCE = new AdsUrls();

    private static final String gridUrl = HostConfig.INSTANCE.getMallMainHost() + "/skin/grid";

    private AdsUrls() {
    }

    public final String getGridUrl() {
        return gridUrl;
    }
}
