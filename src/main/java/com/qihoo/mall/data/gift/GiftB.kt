package com.qihoo.mall.data.gift

import com.google.gson.annotations.SerializedName

/**
 * 已兑换的赠品或正在购买的赠品
 */
data class GiftB(
    @SerializedName("itemId")
    val id: String,
    val title: String,
    @SerializedName("img")
    val image: String,
    @SerializedName("priceSale")
    val price: String,
    @SerializedName("sendOut") //卖出
    val soldOut: Int,
    @SerializedName("sendNum") //选中赠品数
    val count: Int
)
