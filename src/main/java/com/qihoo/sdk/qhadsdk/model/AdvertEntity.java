/*
 * Top-level ad response data: the candidate ads plus a config object that carries the cache
 * expiry.
 */
package com.qihoo.sdk.qhadsdk.model;

import java.util.List;

/**
 * 广告列表数据
 */
public class AdvertEntity {
    public List<AdModel> list;
    public AdConfig config;
}
