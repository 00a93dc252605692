/*
 * Holds the skin container URL, built once at class initialization from the HostConfig main host
 * plus a fixed path; its query string is part of the constant.
 */
package com.qihoo.mall.home;

import com.qihoo.mall.common.network.HostConfig;

public final class HomeUrls {
    public static final HomeUrls INSTANCE = new HomeUrls();
    private static final String skinUrl = HostConfig.INSTANCE.getMallMainHost() + "/skin/container?v=lightmode&p=app&format=frame";

    public final String getSkinUrl() {
        return skinUrl;
    }

    private HomeUrls() {
    }
}
