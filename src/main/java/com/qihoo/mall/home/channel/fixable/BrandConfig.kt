/*
 * Gson fills this from JSON with background keys, a card color, a title and a subtitle each with
 * its own Boolean visibility flag, a "moreurl" link and an Image list.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

/**
 * Both visibility flags are nullable Booleans, so a missing key gives null.
 */
data class BrandConfig(
    val index: Int?,
    @SerializedName("backgroundfrom") val backgroundType: String?,
    @SerializedName("backcolor") val backgroundColor: String?,
    @SerializedName("backimg") val backgroundImage: String?,
    @SerializedName("cardcolor") val cardBackground: String?,
    val title: String?,
    @SerializedName("isShowTitle") val showTitle: Boolean?,
    val subtitle: String?,
    @SerializedName("isShowSubTitle") val showSubtitle: Boolean?,
    @SerializedName("moreurl") val more: String?,
    @SerializedName("list") val brands: List<Image>?
)
