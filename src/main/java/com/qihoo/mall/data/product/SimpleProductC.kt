/*
 * Gson-parsed product card: status and soldOut stay raw integers, and tag is null when the JSON
 * omits it.
 */
package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName

data class SimpleProductC(
    val itemId: String,
    val img: String,
    val title: String,
    @SerializedName("price_sale")
    val price: String,
    val status: Int,
    @SerializedName("sold_out")
    val soldOut: Int,
    val tag: ArrayList<String>?
)
