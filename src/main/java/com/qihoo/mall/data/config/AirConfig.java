/*
 * Keeps one process-wide Config in a public static field that any caller can read or replace
 * through the static getter and setter; it is null until setConfig is first called.
 */
package com.qihoo.mall.data.config;

public final class AirConfig {
    public static final AirConfig INSTANCE;
    public static Config config;

    public static Config getConfig() {
        return config;
    }

    public static void setConfig(Config config) {
        AirConfig.config = config;
    }

    private AirConfig() {
    }

    static {
        INSTANCE = new AirConfig();
    }
}
