/*
 * Carries one cart item's product data as read by Gson, with the JSON keys picture and priceSale
 * stored in image and price, and derives a one-line specification text from the SKU values.
 */
package com.qihoo.mall.data.trolley

import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.product.SPUSpecification
import com.qihoo.mall.data.product.Specification

data class TrolleyItemInfo(
    val id: String,
    val title: String,
    @SerializedName(value = "picture") val image: String,
    val url: String,
    @SerializedName(value = "priceSale") val price: String,
    val vipPrice: String?,
    val priceMarket: String?,
    val buyerRestrict: Int,
    val shopId: String,
    val shopName: String?,
    val spuSpecifications: List<SPUSpecification>?,
    val specificationItemMap: Map<String, String>?,
    val specificationKey: String?,
    val specificationKeys: Map<String, Map<String, String>>?,
    val skuSpecificationValues: List<SPUSpecification>?
) {

    /**
     * Joins each SKU value as name:first-specification-name with two spaces between, then trims,
     * so Color/Red and Size/L give "Color:Red  Size:L". It gives an empty string when
     * skuSpecificationValues is null.
     */
    val specification: String get() {
        var specification = ""
        skuSpecificationValues?.let {
            for (value in it) {
                specification += value.name + ":" + (value.specifications[0] as Specification).name + "  "
            }
        }
        return specification.trim()
    }

    /**
     * Builds a row that holds only a shop id and name, with blank texts and buyerRestrict -1.
     * trolleySort uses it for header rows.
     */
    constructor(shopId: String, shopName: String): this(
        id = "",
        title = "",
        url = "",
        image = "",
        price = "",
        vipPrice = "",
        priceMarket = "",
        buyerRestrict = -1,
        shopId = shopId,
        shopName = shopName,
        specificationItemMap = null,
        spuSpecifications = null,
        specificationKey = "",
        specificationKeys = null,
        skuSpecificationValues = null
    )
}
