/*
 * Builds the main-host URLs used at app entry once, at class initialization, by joining the
 * HostConfig host with fixed paths, and exposes them through static getters. The agreement and
 * relief help-page URLs are also public fields, so callers can read them directly. The other three
 * can be reached only through their getters.
 */
package com.qihoo.mall.entry;

import com.qihoo.mall.common.network.HostConfig;

public final class EntryUrls {
    public static final EntryUrls INSTANCE = new EntryUrls();
    private static final String indexFlashUrl = HostConfig.INSTANCE.getMallMainHost() + "/app/indexflash";
    private static final String cartNumUrl = HostConfig.INSTANCE.getMallMainHost() + "/app/cartnum";
    public static final String agreementUrl = HostConfig.INSTANCE.getMallMainHost() + "/qcms/help/agreement.html";
    public static final String reliefUrl = HostConfig.INSTANCE.getMallMainHost() + "/qcms/help/relief.html";
    private static final String switchUrl = HostConfig.INSTANCE.getMallMainHost() + "/switch";

    public static String getIndexFlashUrl() {
        return indexFlashUrl;
    }

    public static String getCartNumUrl() {
        return cartNumUrl;
    }

    public static String getAgreementUrl() {
        return agreementUrl;
    }

    public static String getReliefUrl() {
        return reliefUrl;
    }

    public static String getSwitchUrl() {
        return switchUrl;
    }

    private EntryUrls() {
    }
}
