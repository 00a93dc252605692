/*
 * Holds one product variant's image, prices, purchase limit and button texts as Gson maps them
 * from JSON, renaming server keys such as priceSale and buyerRestrict to shorter Kotlin names.
 */
package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName

/**
 * Prices stay as the server's strings rather than numbers; the nullable fields cover keys that may
 * be absent, such as groupPrice and maxInputItemNum.
 */
data class SubProduct(
        @SerializedName("imgContent")
        val image: String,

        @SerializedName("priceSale")
        val price: String,

        @SerializedName("priceMarket")
        val marketPrice: String,

        @SerializedName("vipPrice")
        val vipPrice: String,

        @SerializedName("sponsorPrice")
        val groupPrice: String?,

        @SerializedName("buyerRestrict")
        val limit: Int,

        val status: Int,

        @SerializedName("canAddCart")
        val trolleyAddable: String?,

        @SerializedName("actionBuynowText")
        val buyAction: String?,

        @SerializedName("actionAddcartText")
        val trolleyAction: String?,

        val maxInputItemNum: Int?,

        @SerializedName("groupType")
        val group: String?
)
