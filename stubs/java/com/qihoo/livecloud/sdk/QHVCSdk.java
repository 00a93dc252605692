package com.qihoo.livecloud.sdk;

import com.qihoo.livecloud.authentication.QHVCAppAuth;

/**
 * Stand-in for the video cloud SDK's entry (com.qihoo.livecloud.sdk.QHVCSdk: not in the tree, not
 * served). It keeps the config the app initialises it with and hands the app's validity check to the
 * licence service, QHVCAppAuth, whose stand-in refuses every app.
 */
public final class QHVCSdk {
    private static final QHVCSdk INSTANCE = new QHVCSdk();

    private volatile QHVCSdkConfig config;

    private QHVCSdk() {
    }

    public static QHVCSdk getInstance() {
        return INSTANCE;
    }

    public void init(QHVCSdkConfig config) {
        this.config = config;
    }

    /** Asks the licence service whether this app may use the SDK; the answer goes to callback. */
    public void validityCheck(String packageName, String token, long timestamp, int random, QHVCAppAuth.ResultCallback callback) {
        QHVCSdkConfig current = config;
        QHVCAppAuth.check(current == null ? null : current.getAppId(), packageName, token, timestamp, random, callback);
    }
}
