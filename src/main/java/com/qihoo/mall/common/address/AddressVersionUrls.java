/*
 * Provides the two address resource URLs, each built once at class load from HostConfig's main
 * mall host plus a fixed path. Callers read them through the INSTANCE getters.
 */
package com.qihoo.mall.common.address;

import com.qihoo.mall.common.network.HostConfig;

public final class AddressVersionUrls {
    public static final AddressVersionUrls INSTANCE = new AddressVersionUrls();

    private static final String addrVersionUrl = HostConfig.INSTANCE.getMallMainHost() + "/app/getAddrVersion";
    private static final String addressJsUrl = HostConfig.INSTANCE.getMallMainHost() + "/resource/json/address.js";

    private AddressVersionUrls() {
    }

    public final String getAddrVersionUrl() {
        return addrVersionUrl;
    }

    public final String getAddressJsUrl() {
        return addressJsUrl;
    }
}
