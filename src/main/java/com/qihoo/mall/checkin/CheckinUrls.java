/*
 * Holds check-in endpoint URLs, each built once at class load by joining a HostConfig host to a
 * fixed path. The INSTANCE getters return them.
 */
package com.qihoo.mall.checkin;

import com.qihoo.mall.common.network.HostConfig;

public final class CheckinUrls {
    public static final CheckinUrls INSTANCE = new CheckinUrls();

    private static final String indexUrl = HostConfig.INSTANCE.getPointsHost() + "/member/index";
    private static final String signinListUrl = HostConfig.INSTANCE.getPointsHost() + "/member/signinList";
    private static final String signinUrl = HostConfig.INSTANCE.getPointsHost() + "/member/signin";
    /**
     * Unlike the three URLs above, this one is resolved against the main mall host rather than the
     * points host.
     */
    private static final String ruleUrl = HostConfig.INSTANCE.getMallMainHost() + "/qcms/help/rulecoin.html";

    private CheckinUrls() {
    }

    public final String getIndexUrl() {
        return indexUrl;
    }

    public final String getSigninListUrl() {
        return signinListUrl;
    }

    public final String getSigninUrl() {
        return signinUrl;
    }

    public final String getRuleUrl() {
        return ruleUrl;
    }
}
