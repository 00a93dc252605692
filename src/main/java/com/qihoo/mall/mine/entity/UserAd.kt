package com.qihoo.mall.mine.entity

/**
 * One banner: its picture and the URL it opens.
 */
data class UserAd(
    val img: String?,
    val url: String?
)
