/*
 * Holds four help-page URLs on the mall main host: about, usage, agreement and relief. The getters
 * are static, so callers do not need INSTANCE. Each URL is fixed when the class initializes.
 */
package com.qihoo.mall.setting;

import com.qihoo.mall.common.network.HostConfig;

public final class AboutUrls {

    public static final AboutUrls INSTANCE = new AboutUrls();
    private static final String aboutUs = HostConfig.Companion.getMallMainHost() + "/qcms/help/aboutus.html";
    /**
     * The path is spelled "useage"; callers get exactly this URL.
     */
    private static final String usage = HostConfig.Companion.getMallMainHost() + "/qcms/help/useage.html";
    private static final String agreement = HostConfig.Companion.getMallMainHost() + "/qcms/help/agreement.html";
    private static final String relief = HostConfig.Companion.getMallMainHost() + "/qcms/help/relief.html";

    private AboutUrls() {

    }

    public static String getAboutUs() {
        return aboutUs;
    }

    public static String getUsage() {
        return usage;
    }

    public static String getAgreement() {
        return agreement;
    }

    public static String getRelief() {
        return relief;
    }
}
