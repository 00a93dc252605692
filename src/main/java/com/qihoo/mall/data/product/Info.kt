/*
 * Gson model for a product's data, with most fields renamed from their JSON keys and prices kept
 * as strings. Specification data arrives as optional nested maps and lists. Only status is a var,
 * and the companion holds its known codes.
 */
package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName

data class Info(
        var status: Int,
        val title: String,
        @SerializedName("summary") val subtitle: String?,
        @SerializedName("imgContent") val images: List<String>,
        val video: String?, // video url
        @SerializedName("priceSale") val price: String,
        @SerializedName("priceMarket") val marketPrice: String,
        @SerializedName("vipPrice") val vipPrice: String,
        val spuSpecifications: List<SPUSpecification>?,
        @SerializedName("specificationItemMap") val specifications: Map<String, String>?,
        val specificationKeys: Map<String, Map<String, String>>?,
        val specificationKey: String?,
        @SerializedName("itemServiceInfo") val services: List<Service>?,
        @SerializedName("activityTab") val tags: List<Tag>?, // activity tag list
        @SerializedName("buyerRestrict") val limit: Int, // limited count
        val maxInputItemNum: Int?) {

    /**
     * Codes for the status field: OK is 1, invalid 2, sold out 3; any other value has no constant
     * here.
     */
    companion object Status {
        const val PRODUCT_STATUS_INVALID = 2
        const val PRODUCT_STATUS_OK = 1
        const val PRODUCT_STATUS_SOLD_OUT = 3
    }
}
