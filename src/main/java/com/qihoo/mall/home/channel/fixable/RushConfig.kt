/*
 * Holds a parsed section configuration: index, background and card colours, a more link, and a
 * nested Rush read from the detail key.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

/**
 * rush is a var, so the nested block can be replaced after parsing while every other property
 * stays fixed.
 */
data class RushConfig(
        val index: Int?,
        @SerializedName("backgroundfrom")
        val backgroundType: String?,
        @SerializedName("backcolor")
        val backgroundColor: String?,
        @SerializedName("backimg")
        val backgroundImage: String?,
        @SerializedName("cardcolor")
        val cardBackground: String?,
        @SerializedName("moreurl")
        val more: String?,
        @SerializedName("detail")
        var rush: Rush?
)
