/*
 * Carries the per-request splash settings passed to loadSplashAd, and its getter reads the builder
 * live. The builder holds only the layout type and exposes no setter for it, so every config built
 * here reports HALF_SCREEN, the variant where the SDK draws the logo area.
 */
package com.qihoo.sdk.qhadsdk;

/**
 * 开屏广告配置类
 */
public class SplashAdConfig {
    private final Builder builder;

    public SplashAdConfig(Builder builder) {
        this.builder = builder;
    }


    /**
     * 得到默认的广告配置类
     *
     * @return 默认的广告配置类
     */
    public static SplashAdConfig getDefaultConfig() {
        return new SplashAdConfig.Builder().build();
    }

    public String getSplashAdType() {
        return builder.type;
    }

    public static class Builder {
        private String type = QHAdConst.QHSplashAdType.HALF_SCREEN;

        public SplashAdConfig build() {
            return new SplashAdConfig(this);
        }
    }
}
