/*
 * One entry of a collection's main list, read from ProductCollectionConfig's list key.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

/**
 * desc and descBackground fill info and infoBackground; every value stays an unparsed string.
 */
data class ProductCollectionMainItem(
    val background: String?,
    @SerializedName("pic") val image: String?,
    @SerializedName("desc") val info: String?,
    @SerializedName("descBackground") val infoBackground: String?,
    val title: String?,
    val titleBackground: String?,
    val url: String?
)
