package com.qihoo.sdk.qhadsdk;

import android.view.View;

/**
 * A loaded splash ad. The host places getSplashView in its layout and registers a listener for
 * show, click, time-over and skip.
 */
public interface QHSplashAd {

    /**
     * 得到开屏广告显示View
     *
     * @return 开屏广告显示View
     */
    View getSplashView();

    /**
     * 设置广告互动监听器
     *
     * @param listener 互动监听器
     */
    void setSplashInteractionListener(AdInteractionListener listener);

    /**
     * 开屏广告互动监听
     */
    interface AdInteractionListener {
        /**
         * 广告展示回调
         *
         * @param view for 监测展示
         * @param type for 区分广告类型
         */
        void onAdShow(View view, String type);

        /**
         * 广告点击回调
         *
         * @param view      用于监测曝光和点击
         * @param jumpInfo 点击SplashAd链接的信息类，包含跳转类型、跳转地址和跳转数据
         */
        void onAdClicked(View view, QhJumpInfo jumpInfo);

        /**
         * 广告倒计时结束
         */
        void onAdTimeOver();

        /**
         * 点击跳过
         */
        void onAdSkip();
    }

    /**
     * A fresh copy of the ad's JumpInfo fields, built on each click and handed to onAdClicked.
     */
    class QhJumpInfo {
        /**
         * 跳转url
         */
        public String url;

        /**
         * 跳转数据
         */
        public String data;

        /**
         * 跳转类型
         */
        public int action;
    }
}
