/*
 * Groups the string constants shared across the SDK: splash layout types, which SplashAdConfig
 * reports, and server environment names, which QHAdConfig.getServerEnv returns and QHAdSdk uses as
 * keys into the server URL table.
 */
package com.qihoo.sdk.qhadsdk;

public class QHAdConst {

    public static class QHSplashAdType {
        /**
         * 首屏广告类型：半屏广告，LOGO部分由SDK展示
         */
        public static final String HALF_SCREEN = "halfScreen";
        /**
         * 首屏广告类型：全屏广告，无LOGO部分
         */
        public static final String FULL_SCREEN = "fullScreen";
    }


    public static class ServerEnv {
        public static String Product = "prod";// 正式环境

        @Deprecated
        public static String Develop = "dev";

        public static String Test = "test";// 测试环境
    }
}
