/*
 * Models one product-collection block as Gson decodes it, with each SerializedName mapping a JSON
 * key onto a property name.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key absent from the JSON leaves its property null; main, left,
 * right and newses hold the nested list items, the subl and subr side panels and the notice
 * entries.
 */
data class ProductCollectionConfig(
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
    @SerializedName("list") val main: List<ProductCollectionMainItem>?,
    @SerializedName("subl") val left: ProductCollectionLeftConfig?,
    @SerializedName("subr") val right: ProductCollectionRightConfig?,
    @SerializedName("notice") val newses: List<ProductCollectionNews>?
)
