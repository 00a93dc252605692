/*
 * Holds the favorites list URL, built once at class initialization from the HostConfig main host
 * plus a fixed path, and returned by a static getter.
 */
package com.qihoo.mall.favorite;

import com.qihoo.mall.common.network.HostConfig;

public final class FavoriteUrls {
    public static final FavoriteUrls INSTANCE = new FavoriteUrls();
    private static final String favoListUrl = HostConfig.INSTANCE.getMallMainHost() + "/favo/list";

    public static String getFavoListUrl() {
        return favoListUrl;
    }

    private FavoriteUrls() {
    }
}
