/*
 * Holds the base hosts for the mall, search, points, reviews and payment services. setEnvironment
 * fills all of them in one call, with either the test set or the live set.
 */
package com.qihoo.mall.common.network

/**
 * 主 Host 配置
 */
object HostConfig {
    /** This object, for Java callers that reach it as HostConfig.instance or HostConfig.Companion. */
    @JvmField
    val instance: HostConfig = this

    @JvmField
    val Companion: HostConfig = this

    /**
     * These are lateinit, so reading any of them, or its getter, before setEnvironment runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var HOST_MALL_MAIN: String
    lateinit var HOST_MALL_POINTS: String
    lateinit var HOST_MALL_SEARCH: String
    lateinit var HOST_MALL_DISCUSSIONS: String
    lateinit var HOST_PAY: String

    /**
     * @param isTest true:beta   false:线上
     */
    fun setEnvironment(isTest: Boolean) {
        // 商城主域名
        HOST_MALL_MAIN = if (isTest) "http://staging-store.example" else  "https://store.example"
        // 搜索域名
        HOST_MALL_SEARCH = if (isTest) "http://staging-find.store.example" else "https://find.store.example"
        // 支付域名
        HOST_PAY = if (isTest) "https://staging.checkout.example" else "https://checkout.example"
        // 积分域名
        HOST_MALL_POINTS = if (isTest) "http://staging-rewards.store.example" else "https://rewards.store.example"
        // 商品评论域名
        HOST_MALL_DISCUSSIONS = if (isTest) "http://staging-reviews.store.example" else "https://reviews.store.example"
    }

    /**
     * The getters return whatever the last setEnvironment call wrote, and calling it again
     * switches every host together. The payment host has no getter here, only its field.
     */
    fun getMallMainHost(): String = HOST_MALL_MAIN

    fun getSearchHost(): String = HOST_MALL_SEARCH

    fun getPointsHost(): String = HOST_MALL_POINTS

    fun getDiscussionsHost(): String = HOST_MALL_DISCUSSIONS
}
