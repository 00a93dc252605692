/*
 * Exposes the update-check address, built once at class load by appending a fixed path to
 * HostConfig's main mall host.
 */
package com.qihoo.mall.update;

import com.qihoo.mall.common.network.HostConfig;

public final class UpdateApi {
    public static final UpdateApi INSTANCE = new UpdateApi();

    private static final String updateUrl = HostConfig.INSTANCE.getMallMainHost() + "/app/update";

    private UpdateApi() {
    }

    public static String getUpdateUrl() {
        return updateUrl;
    }
}
