/*
 * Builds three growth-related URLs on the main host once, at class initialization, and returns
 * them through instance getters on INSTANCE. The detail and actions endpoints sit under /mcenter.
 * The VIP growth URL points to a static help page under /qcms/help.
 */
package com.qihoo.mall.growth;

import com.qihoo.mall.common.network.HostConfig;

public final class GrowthUrls {
    public static final GrowthUrls INSTANCE = new GrowthUrls();
    private static final String growthDetailUrl = HostConfig.INSTANCE.getMallMainHost() + "/mcenter/growthDetail";
    private static final String growthActionsUrl = HostConfig.INSTANCE.getMallMainHost() + "/mcenter/growthActions";
    private static final String vipGrowthUrl = HostConfig.INSTANCE.getMallMainHost() + "/qcms/help/vipgrowth.html";

    public final String getGrowthDetailUrl() {
        return growthDetailUrl;
    }

    public final String getGrowthActionsUrl() {
        return growthActionsUrl;
    }

    public final String getVipGrowthUrl() {
        return vipGrowthUrl;
    }

    private GrowthUrls() {
    }
}
