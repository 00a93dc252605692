/*
 * Holds a product's detail as parsed by Gson. Each @SerializedName maps a JSON key to a
 * differently named property, so a property can be renamed freely, but changing an annotation
 * string changes which JSON key fills that property.
 */
package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.notice.Notice
import com.qihoo.mall.data.reward.ShareRewardItem

/**
 * isFavorite is an Int, and trolleyAddable and showDiscussions are nullable Strings rather than
 * Booleans; info and detail are declared non-null, while the list fields may be null instead of
 * empty.
 */
data class Product(@SerializedName("itemId") val id: String, @SerializedName("shareUrl") val url: String,
    val notice: Notice?, @SerializedName("promotion") val promotions: Promotions?,
    @SerializedName("activity") val banner: Banner?,
    @SerializedName("itemInfo") val info: Info, @SerializedName("estimatePoints") val points: String?,
    @SerializedName("subItems") val subInfo: List<SubInfo>?,
    val gifts: List<Gift>?, val coupons: List<String>?, val commends: List<SimpleProductF>?,
    @SerializedName("isFavo") val isFavorite: Int, @SerializedName("cartNum") val trolleyNotify: Int,
    @SerializedName("canAddCart") val trolleyAddable: String?,
    @SerializedName("actionBuynowText") val buyAction: String?,
    @SerializedName("actionAddcartText") val trolleyAction: String?,
    @SerializedName("shareRewardInfo") val shareRewardInfo: ShareRewardItem?,
    @SerializedName("graphicDetail") val detail: Detail, @SerializedName("showComment") val showDiscussions: String?)
