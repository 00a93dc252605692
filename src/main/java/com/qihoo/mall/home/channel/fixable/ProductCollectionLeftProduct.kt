/*
 * One product in the left panel's list; price comes from currentPrice and stays a string.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

data class ProductCollectionLeftProduct(
    @SerializedName("pic") val image: String?,
    val title: String?,
    @SerializedName("currentPrice") val price: String?,
    val url: String?
)
