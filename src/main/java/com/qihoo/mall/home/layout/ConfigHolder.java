/*
 * Wraps one Config, fixed at construction, so it can be passed around and read back through
 * getConfig.
 */
package com.qihoo.mall.home.layout;

import com.qihoo.mall.home.Config;

/**
 * 配置信息的包装类
 */
public final class ConfigHolder {
    private final Config config;

    public ConfigHolder(Config config) {
        this.config = config;
    }

    public final Config getConfig() {
        return this.config;
    }
}
