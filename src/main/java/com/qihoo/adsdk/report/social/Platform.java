package com.qihoo.adsdk.report.social;

/**
 * 分享平台
 *
 */
public enum Platform {

    /**
     * 豆瓣
     */
    DOUBAN,

    /**
     * 人人网
     */
    RENREN,
    /**
     * 新浪微博
     */
    SINA_WEIBO,
    /**
     * QQ好友
     */
    TENCENT_QQ,
    /**
     * QQ空间
     */
    TENCENT_QZONE,
    /**
     * 腾讯微博
     */
    TENCENT_WEIBO,
    /**
     * 微信朋友圈
     */
    WEIXIN_CIRCLE,
    /**
     * 微信好友
     */
    WEIXIN_FRIENDS
}
