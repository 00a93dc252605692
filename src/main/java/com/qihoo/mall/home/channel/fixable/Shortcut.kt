/*
 * Maps one shortcut entry from JSON; title is non-null while image, color and url may be absent.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

data class Shortcut(
    @SerializedName("img")
    val image: String?,
    @SerializedName("fontcolor")
    val titleColor: String?,
    @SerializedName("text")
    val title: String,
    val url: String?
)
