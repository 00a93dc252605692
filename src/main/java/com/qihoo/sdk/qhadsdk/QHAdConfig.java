/*
 * Holds the SDK-wide settings an app passes to QHAdSdk.init. The builder collects app key, app
 * name, qid, debug flag and server environment, and build() wraps that same builder, so the
 * getters read its fields live. The config keeps the builder itself rather than copying values, so
 * calling a builder setter after build() still changes what the built config returns.
 */
package com.qihoo.sdk.qhadsdk;

public class QHAdConfig {

    private final Builder builder;

    public QHAdConfig(Builder builder) {
        this.builder = builder;
    }

    public String getAppKey() {return this.builder.appKey;}

    public String getAppName() {
        return this.builder.appName;
    }

    public String getQid() {
        return this.builder.qid;
    }

    /**
     * Outside debug mode the builder's serverEnv is ignored and production is forced. For example,
     * debug(false).serverEnv(Test) still yields "prod"; only debug(true) lets the chosen
     * environment through.
     */
    public String getServerEnv() {
        if (!isDebug()) {
            return QHAdConst.ServerEnv.Product;
        }
        return this.builder.serverEnv;
    }

    public boolean isDebug() {
        return this.builder.debug;
    }

    public static class Builder {

        private String appName = "QHAdSdk";
        private String appKey = "xxxx";
        private boolean debug = false;
        /**
         * This default only takes effect when debug is true, because getServerEnv returns the
         * production name otherwise.
         */
        private String serverEnv = QHAdConst.ServerEnv.Test;
        public String qid = "";

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public QHAdConfig build() {
            return new QHAdConfig(this);
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder qid(String qid) {
            this.qid = qid;
            return this;
        }

        public Builder serverEnv(String serverEnv) {
            this.serverEnv = serverEnv;
            return this;
        }
    }
}
