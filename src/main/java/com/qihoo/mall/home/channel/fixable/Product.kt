/*
 * Gson model for one product card: image, title, subtitle read into info, current and origin
 * prices and a VIP price kept as strings, and a url.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

data class Product(
    @SerializedName(value = "img") val image: String?,
    val title: String?,
    @SerializedName(value = "subtitle") val info: String?,
    @SerializedName(value = "currentPrice") val price: String?,
    @SerializedName(value = "originPrice") val marketPrice: String?,
    val vipPrice: String?,
    val url: String?
)
