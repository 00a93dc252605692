/*
 * Builder copies each setter's value into the immutable config at build, only getAppId reads one
 * back, and a null context throws when the Builder is constructed.
 */
package com.qihoo.livecloud.sdk;

import android.content.Context;

/**
 * Stand-in for the video cloud SDK's config (com.qihoo.livecloud.sdk.QHVCSdkConfig: not in the tree,
 * not served): what the app sets through its Builder. The licence check reads its app id.
 */
public final class QHVCSdkConfig {
    private final Context context;
    private final String appId;
    private final String appVersion;
    private final String machineId;
    private final String userId;

    private QHVCSdkConfig(Builder builder) {
        context = builder.context;
        appId = builder.appId;
        appVersion = builder.appVersion;
        machineId = builder.machineId;
        userId = builder.userId;
    }

    public String getAppId() {
        return appId;
    }

    public static final class Builder {
        private final Context context;
        private String appId;
        private String appVersion;
        private String machineId;
        private String userId;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setMachineId(String machineId) {
            this.machineId = machineId;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public QHVCSdkConfig build() {
            return new QHVCSdkConfig(this);
        }
    }
}
