package com.qihoo.mall.data.gift

import com.google.gson.annotations.SerializedName

/**
 * 可兑换的赠品
 */
data class GiftA(
    @SerializedName("itemId")
    val id: String,
    val title: String,
    @SerializedName("img")
    val image: String,
    @SerializedName("priceSale")
    val price: String,
    @SerializedName("underStock") //还剩
    val stock: Int,
    @SerializedName("sendOut") //卖出
    val soldOut: Int,
    @SerializedName("sendNumEach") //每次最多赠品数
    val count: Int,
    var selected: Boolean
)
