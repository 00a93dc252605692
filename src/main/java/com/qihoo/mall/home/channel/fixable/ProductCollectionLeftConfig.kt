/*
 * Holds the left side panel of a collection, read from the subl key of ProductCollectionConfig.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

/**
 * products is filled from the JSON list key.
 */
data class ProductCollectionLeftConfig(
    val title: String?,
    @SerializedName("isShowTitle") val showTitle: Boolean?,
    val subtitle: String?,
    @SerializedName("isShowSubTitle") val showSubtitle: Boolean?,
    @SerializedName("list") val products: List<ProductCollectionLeftProduct>?
)
