/*
 * Holds the address-management endpoint URLs. Each is built once at class load by appending a
 * fixed path to HostConfig's main mall host. Callers read them through the INSTANCE getters or
 * through the public static fields.
 */
package com.qihoo.mall.address;

import com.qihoo.mall.common.network.HostConfig;

public final class AddressUrls {
    public static final AddressUrls INSTANCE = new AddressUrls();

    /**
     * These are static finals evaluated during class initialization, so the host is captured once;
     * a later change to HostConfig's main host is not reflected in these strings.
     */
    public static final String addressUrl = HostConfig.INSTANCE.getMallMainHost() + "/user/address";
    public static final String doAddAddrUrl = HostConfig.INSTANCE.getMallMainHost() + "/user/doAddAddr";
    public static final String doEditAddrUrl = HostConfig.INSTANCE.getMallMainHost() + "/user/doEditAddr";
    public static final String updateOrderAddrUrl = HostConfig.INSTANCE.getMallMainHost() + "/user/updateorderaddr";
    public static final String doDelAddrUrl = HostConfig.INSTANCE.getMallMainHost() + "/user/doDelAddr";
    private static final String addrVersionUrl = HostConfig.INSTANCE.getMallMainHost() + "/app/getAddrVersion";
    private static final String addressJsUrl = HostConfig.INSTANCE.getMallMainHost() + "/resource/json/address.js";

    private AddressUrls() {
    }

    public final String getAddressUrl() {
        return addressUrl;
    }

    public final String getDoAddAddrUrl() {
        return doAddAddrUrl;
    }

    public final String getDoEditAddrUrl() {
        return doEditAddrUrl;
    }

    public final String getUpdateOrderAddrUrl() {
        return updateOrderAddrUrl;
    }

    public static String getDoDelAddrUrl() {
        return doDelAddrUrl;
    }
}
