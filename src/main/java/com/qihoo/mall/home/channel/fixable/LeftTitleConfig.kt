/*
 * Gson model for one title floor: an optional index used as its sort key in Config.sort(), a
 * background type with a color or image, a title and a subtitle each with a show flag, and a more
 * link.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

data class LeftTitleConfig(
    val index: Int?,
    @SerializedName(value ="backgroundfrom") val backgroundType:String?,
    @SerializedName(value = "backcolor") val backgroundColor:String?,
    @SerializedName(value = "backimg") val backgroundImage:String?,
    val title: String?,
    @SerializedName(value = "isShowTitle") val showTitle:Boolean?,
    val subtitle: String?,
    @SerializedName(value = "isShowSubTitle") val showSubtitle:Boolean?,
    @SerializedName(value = "moreurl") val more: String?
)
