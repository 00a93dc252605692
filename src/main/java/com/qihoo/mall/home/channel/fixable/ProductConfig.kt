/*
 * Holds a Gson-parsed product section: background source, colour and image, card colour, title and
 * subtitle with their visibility flags, a more link, ads with a show flag, and products from list.
 * Renaming a property leaves parsing unchanged, but editing a SerializedName changes which JSON
 * key fills it.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON yields null instead of an error, and
 * callers must handle null for each one.
 */
data class ProductConfig(
        val index: Int?,
        @SerializedName("backgroundfrom")
        val backgroundType: String?,
        @SerializedName("backcolor")
        val backgroundColor: String?,
        @SerializedName("backimg")
        val backgroundImage: String?,
        @SerializedName("cardcolor")
        val cardBackground: String?,
        val title: String?,
        @SerializedName("isShowTitle")
        val showTitle: Boolean?,
        val subtitle: String?,
        @SerializedName("isShowSubTitle")
        val showSubtitle: Boolean?,
        @SerializedName("moreurl")
        val more: String?,
        val ads: List<Image>?,
        @SerializedName("isShowAd")
        val showAds: Boolean?,
        @SerializedName("list")
        val products: List<Product>?
)
