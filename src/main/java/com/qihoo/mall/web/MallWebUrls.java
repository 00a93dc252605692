/*
 * Holds web page addresses, each built once at class load from HostConfig's main mall host plus a
 * fixed path; the single INSTANCE hands out the shop cart address.
 */
package com.qihoo.mall.web;

import com.qihoo.mall.common.network.HostConfig;

public final class MallWebUrls {

    public static final MallWebUrls INSTANCE = new MallWebUrls();

    private static final String topicHomeUrl = HostConfig.INSTANCE.getMallMainHost() + "/topic/topichome";
    private static final String freeTryUrl = HostConfig.INSTANCE.getMallMainHost() + "/freetry/index";
    private static final String shopCartUrl = HostConfig.INSTANCE.getMallMainHost() + "/shop/shopcart";

    private MallWebUrls() {
    }

    public final String getShopCartUrl() {
        return shopCartUrl;
    }
}
