package com.qihoo.mall.discussions.data

import com.google.gson.annotations.SerializedName

/**
 * 评论用户信息
 */
data class DiscussionUserInfo(
    @SerializedName("logo")
    val head: String,
    val name: String,
    @SerializedName("levelImage")
    val levelIcon: String,
    val levelName: String,
    @SerializedName("isVip")
    val isVip: String?,
    @SerializedName("vipImage")
    val vipIcon: String,
    val vipName: String
)
