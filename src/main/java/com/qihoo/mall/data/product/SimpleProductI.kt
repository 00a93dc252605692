/*
 * Product summary read by Gson from snake_case JSON keys. Every field except id is nullable, so
 * absent values can stay null.
 */
package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName

data class SimpleProductI(
    @SerializedName("item_id")
    val id: String,//商品id
    @SerializedName("img_index")
    val image: String?,//商品主图
    val title: String?,//商品名称
    @SerializedName("price_sale")
    val price: String?,//商品售价
    val status: Int?,//商品状态
    val sold_out: Int?,//货品状态
    val store_num: Int?//货品库存数
)
