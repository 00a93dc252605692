/*
 * One notice entry, read from ProductCollectionConfig's notice key; the JSON text key fills news.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

data class ProductCollectionNews(
    val tag: String?,
    @SerializedName("text") val news: String?,
    val url: String
)
