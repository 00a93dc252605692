/*
 * Maps one topic article from JSON, renaming abstract, author and publishtime to info, user and
 * time.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

data class Topic(
    @SerializedName("img")
    val image: String?,
    val title: String?,
    @SerializedName("abstract")
    val info: String?,
    @SerializedName("author")
    val user: String?,
    @SerializedName("publishtime")
    val time: String?,
    val url: String?
)
