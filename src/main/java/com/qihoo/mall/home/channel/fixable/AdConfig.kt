/*
 * Gson fills this from an ad entry's JSON; @SerializedName maps short keys such as "backimg" to
 * clearer property names.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so absent keys leave null.
 */
data class AdConfig(
    val index: Int?,
    @SerializedName("backgroundfrom") val backgroundType: String?,
    @SerializedName("backcolor") val backgroundColor: String?,
    @SerializedName("backimg") val backgroundImage: String?,
    @SerializedName("img") val image: String?,
    val url: String?
)
