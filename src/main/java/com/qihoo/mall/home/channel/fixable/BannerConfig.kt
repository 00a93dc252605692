/*
 * Gson fills this from JSON with the shared index and background keys, and the "list" array
 * becomes banners.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable, so callers must allow for missing keys.
 */
data class BannerConfig(
    val index: Int?,
    @SerializedName("backgroundfrom") val backgroundType: String?,
    @SerializedName("backcolor") val backgroundColor: String?,
    @SerializedName("backimg") val backgroundImage: String?,
    @SerializedName("list") val banners: List<Image>?
)
