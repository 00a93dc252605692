/*
 * Holds the VIP bill and VIP join URLs on the mall main host. The fields are private, so the
 * instance getters on INSTANCE are the only way to reach them.
 */
package com.qihoo.mall.saves;

import com.qihoo.mall.common.network.HostConfig;

public final class SavesUrls {

    public static final SavesUrls INSTANCE = new SavesUrls();
    private static final String vipBill = HostConfig.Companion.getMallMainHost() + "/mcenter/vipBill";
    /**
     * The "#isvip" fragment is part of the string, so callers receive it as is.
     */
    private static final String vipJoin = HostConfig.Companion.getMallMainHost() + "/shop/vipjoin#isvip";

    private SavesUrls() {

    }

    public final String getVipBill() {
        return vipBill;
    }

    public final String getVipJoin() {
        return vipJoin;
    }
}
