/*
 * Defines the integer error codes delivered through SplashAdListener.onException, plus a static
 * map from code to a default message. The codes fall into groups by leading digit: 1xxx for
 * request and resource loading, 2xxx for empty or filtered ad data, 3xxx for show-time and cache
 * conditions, 4xxx for timeout and 5xxx for internal errors.
 */
package com.qihoo.sdk.qhadsdk;

import java.util.HashMap;

/**
 * 错误码
 */
public class QHAdErrorCode {
    /**
     * 没有请求到广告数据
     */
    public static final int CODE_AD_EMPTY = 2001;
    /**
     * 没有筛选到有效的开屏广告
     */
    public static final int CODE_AD_INVALID_DATE = 2002;

    /**
     * 开屏广告请求出错（请求失败等情况）
     */
    public static final int CODE_AD_LOAD_ERROR = 1001;

    /**
     * 开屏广告资源加载失败（图片加载失败）
     */
    public static final int CODE_AD_RESOURCE_LOAD_FAIL = 1002;
    /**
     * 没有到达广告展示的时间
     */
    public static final int CODE_AD_OUT_OF_SHOWTIME = 3001;

    /**
     * 开屏广告加载超时
     */
    public static final int CODE_AD_TIMEOUT = 4001;


    /**
     * 缓存过期
     */
    public static final int CODE_CACHE_EXPIRE = 3002;

    /**
     * SDK内部异常抛出的错误
     */
    public static final int CODE_SDK_ERROR = 5001;

    /**
     * The static block below fills this map once. CODE_CACHE_EXPIRE gets no entry, so map.get
     * returns null for it, as it does for any unknown code.
     */
    public static HashMap<Integer, String> map = new HashMap<>();

    static {
        map.put(CODE_AD_EMPTY, "没有请求到广告数据");
        map.put(CODE_AD_LOAD_ERROR, "请求广告出错");
        map.put(CODE_AD_INVALID_DATE, "没有筛选到有效的广告数据");
        map.put(CODE_AD_RESOURCE_LOAD_FAIL, "广告资源加载失败");
        map.put(CODE_AD_OUT_OF_SHOWTIME, "没有到达广告要展示的时间");
        map.put(CODE_AD_TIMEOUT, "开屏广告加载超时");
        map.put(CODE_SDK_ERROR, "SDK内部异常错误");
    }
}
