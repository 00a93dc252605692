package com.qihoo.mall.mine.entity

/**
 * The mine tab's banners and function grid (/mcenter/setting).
 */
data class UserActions(
    val ads: List<UserAd>?,
    val functions: List<UserAction>?
)
