/*
 * Gson model of one member product; JSON keys item_id, img_list, price_sale and price_market map
 * to shorter property names.
 */
package com.qihoo.mall.vip.products

import com.google.gson.annotations.SerializedName

data class VipProduct(
    @SerializedName("item_id") val id: String?,
    @SerializedName("img_list") val img: String?,
    val title: String?,
    @SerializedName("price_sale") val price: String?,
    @SerializedName("price_market") val marketPrice: String?,
    val vipPrice: String?
)
