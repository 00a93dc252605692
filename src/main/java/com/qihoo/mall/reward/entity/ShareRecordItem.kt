/*
 * Holds one share record. @SerializedName maps snake_case JSON keys onto these properties, and
 * fields without the annotation use their own names as keys.
 */
package com.qihoo.mall.reward.entity

import com.google.gson.annotations.SerializedName

/**
 * price and priceMarket are the only nullable fields; all the others are declared non-null.
 */
data class ShareRecordItem(
    /**
     * 商品ID
     */
    @SerializedName("item_id")
    var itemId: String,

    /**
     * 商品图片
     */
    @SerializedName("item_img")
    var itemImg: String,

    /**
     * 用户昵称
     */
    @SerializedName("nick_name")
    var itemUser: String,

    /**
     * 商品标题
     */
    @SerializedName("item_title")
    var itemTitle: String,

    /**
     * 商品数量
     */
    var quantity: String,

    /**
     * 商品价格
     */
    var price: String?,

    /**
     * 市场价
     */
    @SerializedName("price_market")
    var priceMarket: String?,

    /**
     * 积分
     */
    @SerializedName("brokerage")
    var itemPoints: String,

    /**
     * 订单时间
     */
    @SerializedName("order_time")
    var orderTime: String,

    /**
     * 状态描述
     */
    @SerializedName("status_desc") var statusDesc: String
)
