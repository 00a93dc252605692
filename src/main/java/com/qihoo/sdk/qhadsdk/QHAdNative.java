package com.qihoo.sdk.qhadsdk;

/**
 * Results come through SplashAdListener. A failure reports one of the QHAdErrorCode constants
 * together with its message.
 */
public interface QHAdNative {
    /**
     * 加载闪屏广告
     */
    void loadSplashAd(SplashAdConfig splashAdConfig, SplashAdListener listener, int timeout);

    /**
     * 广告加载监听器
     */
    interface SplashAdListener {

        /**
         * 广告加载成功回调
         *
         * @param ad 开屏广告对象
         */
        void onSplashAdLoad(QHSplashAd ad);

        /**
         * @param errorCode {@link QHAdErrorCode }
         * @param errorMsg  错误信息
         */
        void onException(int errorCode, String errorMsg);
    }
}
