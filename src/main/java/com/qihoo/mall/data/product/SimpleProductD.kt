/*
 * Holds one product deserialized by Gson, mapping JSON keys such as picture and priceSale onto
 * other property names; stockMessage, selected and type can be changed after parsing.
 */
package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SimpleProductD(
    val id: String, // 商品id
    val title: String,
    val url: String,
    @SerializedName("picture") val image: String,
    @SerializedName("priceSale") val price: String,
    @SerializedName("priceMarket") val marketPrice: String,
    @SerializedName("priceMarkup") val exchangePrice: String?,
    @SerializedName("buyerRestrict") val limit: Int,
    val num: Int,
    val canTake: Int?,
    val status: String?,
    val skuSpecificationValue: Map<String, String>?,
    var stockMessage: String?,
    var selected: Boolean = false,
    var type: Int = 0
) : Serializable {

    fun getSpecification(): String {
        var s = ""
        // Appends each value plus two spaces in the map's iteration order, so values red and L
        // give "red  L" after trim; a null map yields an empty string.
        skuSpecificationValue?.entries?.forEach {
            s += "${it.value}  "
        }
        return s.trim()
    }

    companion object {
        // 有货
        const val GOODS_STATUS_NORMAL = "ok"
        // 已售罄
        const val GOODS_STATUS_SOLD_OUT = "soldout"
        // 不可购买
        const val GOODS_STATUS_INVALID = "invalid"
    }


}
