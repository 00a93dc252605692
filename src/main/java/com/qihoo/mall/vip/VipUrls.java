/*
 * Holds VIP and coupon addresses, each built once at class load by appending a fixed path to
 * HostConfig's main mall host. The single INSTANCE hands them out through getters. Because they
 * are static finals, a host chosen after class load does not change them.
 */
package com.qihoo.mall.vip;

import com.qihoo.mall.common.network.HostConfig;

public final class VipUrls {
    public static final VipUrls INSTANCE = new VipUrls();

    private static final String vipRightsUrl = HostConfig.INSTANCE.getMallMainHost() + "/mcenter/vipRights";
    private static final String couponConfigUrl = HostConfig.INSTANCE.getMallMainHost() + "/coupon/config";
    private static final String couponTakeUrl = HostConfig.INSTANCE.getMallMainHost() + "/coupon/take";
    private static final String vipGoodsUrl = HostConfig.INSTANCE.getMallMainHost() + "/itemDetail/vipGoods";
    /**
     * The '#isvip' fragment is part of the stored string and travels with the join address.
     */
    private static final String vipJoinUrl = HostConfig.INSTANCE.getMallMainHost() + "/shop/vipjoin#isvip";

    private static final String vipRightsHelpUrl = HostConfig.INSTANCE.getMallMainHost() + "/qcms/help/viprights.html";

    private VipUrls() {

    }

    public final String getVipRightsUrl() {
        return vipRightsUrl;
    }

    public final String getCouponConfigUrl() {
        return couponConfigUrl;
    }

    public final String getCouponTakeUrl() {
        return couponTakeUrl;
    }

    public final String getVipGoodsUrl() {
        return vipGoodsUrl;
    }

    public final String getVipJoinUrl() {
        return vipJoinUrl;
    }

    public final String getVipRightsHelpUrl() {
        return vipRightsHelpUrl;
    }
}
