/*
 * Holds one parsed item of a Rush list: id from sku, image, title, sale and market prices kept as
 * strings, and a progress object.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

data class RushProduct(
        @SerializedName("sku")
        val id: String?,
        @SerializedName("img")
        val image: String?,
        val title: String?,
        @SerializedName("salePrice")
        val price: String?,
        val marketPrice: String?,
        val progress: RushProductProgress?
)
