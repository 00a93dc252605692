/*
 * Holds two category endpoint URLs built once at class load from HostConfig's main mall host. The
 * first is read through INSTANCE or the public field, the second only through a static getter.
 */
package com.qihoo.mall.category;

import com.qihoo.mall.common.network.HostConfig;

public final class CategoryUrls {
    public static final CategoryUrls INSTANCE = new CategoryUrls();

    public static final String appCategoryUrl = HostConfig.INSTANCE.getMallMainHost() + "/app/getAppCategory";
    private static final String secondaryCategoryUrl = HostConfig.INSTANCE.getMallMainHost() + "/app/getSecondaryCategory";

    private CategoryUrls() {
    }

    public final String getAppCategoryUrl() {
        return appCategoryUrl;
    }

    public static String getSecondaryCategoryUrl() {
        return secondaryCategoryUrl;
    }
}
