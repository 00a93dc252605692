/*
 * Gson model of one banner: the picture from JSON "pic" and the url that BannerClickListener
 * opens.
 */
package com.qihoo.mall.home.channel.fixed

import com.google.gson.annotations.SerializedName

data class CategoryImage(
    @SerializedName("pic") val image: String,
    val url: String
)
