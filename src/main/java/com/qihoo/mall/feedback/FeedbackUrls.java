/*
 * Holds the feedback URL, built once at class initialization from the HostConfig main host plus a
 * fixed path, and returned by a static getter.
 */
package com.qihoo.mall.feedback;

import com.qihoo.mall.common.network.HostConfig;

public final class FeedbackUrls {
    public static final FeedbackUrls INSTANCE = new FeedbackUrls();
    private static final String feedUrl = HostConfig.INSTANCE.getMallMainHost() + "/app/feed";

    public static String getFeedUrl() {
        return feedUrl;
    }

    private FeedbackUrls() {
    }
}
