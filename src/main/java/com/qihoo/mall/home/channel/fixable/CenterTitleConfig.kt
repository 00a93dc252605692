/*
 * Gson fills this from JSON with the same index and background keys as the other configs plus a
 * single title, all nullable.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

data class CenterTitleConfig(
    val index: Int?,
    @SerializedName("backgroundfrom") val backgroundType: String?,
    @SerializedName("backcolor") val backgroundColor: String?,
    @SerializedName("backimg") val backgroundImage: String?,
    val title: String?
)
