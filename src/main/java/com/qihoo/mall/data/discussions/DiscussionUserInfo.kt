/*
 * Holds a discussion author's profile as Gson maps it, renaming logo, levelImage and vipImage;
 * only isVip is declared nullable, and it is kept as a string.
 */
package com.qihoo.mall.data.discussions

import com.google.gson.annotations.SerializedName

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
