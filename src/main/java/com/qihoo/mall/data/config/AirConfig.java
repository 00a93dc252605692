package com.qihoo.mall.data.config;

public final class AirConfig {
    public static final AirConfig INSTANCE;
    /**
     * Static field, so setConfig replaces the one shared value; null until first set.
     */
    private static Config config;

    public final Config getConfig() {
        return config;
    }

    public final void setConfig(Config config) {
        AirConfig.config = config;
    }

    private AirConfig() {
    }

    static {
        INSTANCE = new AirConfig();
    }
}
