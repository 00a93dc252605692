/*
 * Small product record read by Gson from camelCase keys; only the market price may be null.
 */
package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName

data class SimpleProductF(
    @SerializedName("itemId") val id: String,
    val title: String,
    @SerializedName("imgContent") val image: String, // 图片地址
    @SerializedName("priceSale") val price: String,
    @SerializedName("priceMarket") val marketPrice: String?
) {

}
