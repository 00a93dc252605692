/*
 * Holds one review as parsed by Gson, with SerializedName giving the JSON key for each annotated
 * field. folded and unfold are local flags that default to false.
 */
package com.qihoo.mall.discussions.data

import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.discussions.DiscussionUserInfo

data class Discussion(
        val id: String?
        , val user: DiscussionUserInfo
        , @SerializedName("score") val rank: String
        , @SerializedName("skuInfo") val product: String
        , @SerializedName("createdTime") val date: String
        , val content: String?
        , @SerializedName("originalImg") val images: ArrayList<String>?
        , @SerializedName("thumbnailImg") val thumbnails: List<String>?
        , val reply: Reply?
        , var folded: Boolean = false
        , var unfold: Boolean = false
)
