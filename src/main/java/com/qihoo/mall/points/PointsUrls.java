/*
 * Holds the points URLs: member index and points list on the points host, and the coin rule page
 * on the main mall host. All three are built once at class load and read through INSTANCE.
 */
package com.qihoo.mall.points;

import com.qihoo.mall.common.network.HostConfig;

/**
 * points
 */
public final class PointsUrls {
    public static final PointsUrls INSTANCE = new PointsUrls();
    private static final String MEMBER_INDEX_URL;
    private static final String POINTS_LIST_URL;
    private static final String RULE_COIN_URL;

    private PointsUrls() {

    }

    public final String getMemberIndexUrl() {
        return MEMBER_INDEX_URL;
    }

    public final String getPointsListUrl() {
        return POINTS_LIST_URL;
    }

    /**
     * Returns RULE_COIN_URL even though the getter is named for points rules.
     */
    public final String getPointsRuleUrl() {
        return RULE_COIN_URL;
    }

    static {
        MEMBER_INDEX_URL = HostConfig.instance.getPointsHost() + "/member/index";
        POINTS_LIST_URL = HostConfig.instance.getPointsHost() + "/member/pointsList";
        RULE_COIN_URL = HostConfig.instance.getMallMainHost() + "/qcms/help/rulecoin.html";
    }
}
