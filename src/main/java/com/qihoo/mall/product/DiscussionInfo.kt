/*
 * Holds one product review as parsed by Gson, mapping the JSON score to rank and createdTime to
 * date.
 */
package com.qihoo.mall.product

import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.discussions.DiscussionUserInfo

data class DiscussionInfo constructor(
        @SerializedName("score")
        val rank: String,
        val content: String,
        @SerializedName("createdTime")
        val date: String?,
        val user: DiscussionUserInfo
)
