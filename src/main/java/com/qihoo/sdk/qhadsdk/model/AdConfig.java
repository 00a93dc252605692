package com.qihoo.sdk.qhadsdk.model;

/**
 * 广告列表的配置项
 */
public class AdConfig {
    // 缓存过期时间
    public int cache_expire;
}
