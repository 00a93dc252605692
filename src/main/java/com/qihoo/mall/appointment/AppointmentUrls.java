/*
 * Provides two endpoint URLs, each built once at class initialization by appending a fixed path to
 * HostConfig's main mall host. The INSTANCE getters return them unchanged.
 */
package com.qihoo.mall.appointment;

import com.qihoo.mall.common.network.HostConfig;

public final class AppointmentUrls {
    public static final AppointmentUrls INSTANCE = new AppointmentUrls();

    private static final String bookUrl = HostConfig.INSTANCE.getMallMainHost() + "/app/getbook";
    private static final String yuyueUrl = HostConfig.INSTANCE.getMallMainHost() + "/preorder2/yuyueallwap";

    private AppointmentUrls() {
    }

    public final String getBookUrl() {
        return bookUrl;
    }

    public final String getYuyueUrl() {
        return yuyueUrl;
    }
}
