/*
 * Holds the absolute URLs for the rush rule help page and the rush hall and home pages. Each is
 * the mall main host plus a fixed path, built once at class initialization and read through the
 * getters on INSTANCE.
 */
package com.qihoo.mall.rush;

import com.qihoo.mall.common.network.HostConfig;

public final class RushUrls {

    public static final RushUrls INSTANCE = new RushUrls();
    public static final String rushRule = HostConfig.Companion.getMallMainHost() + "/qcms/help/rushrule.html";
    public static final String hall = HostConfig.Companion.getMallMainHost() + "/appRush/hall";
    public static final String home = HostConfig.Companion.getMallMainHost() + "/appRush/home";

    private RushUrls() {

    }

    public final String getRushRule() {
        return rushRule;
    }

    public final String getHall() {
        return hall;
    }

    public final String getHome() {
        return home;
    }
}
