/*
 * Gson model renaming group, sponsor_price and saled; every field stays a String.
 */
package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName

data class Group(
    @SerializedName("group") val size: String,
    @SerializedName("sponsor_price") val price: String,
    @SerializedName("saled") val sold: String
)
