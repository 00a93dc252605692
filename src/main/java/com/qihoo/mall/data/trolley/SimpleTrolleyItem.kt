package com.qihoo.mall.data.trolley

import com.google.gson.annotations.SerializedName

/**
 * 购物车商品实体
 */

data class SimpleTrolleyItem(
  val id: String,
  @SerializedName("img") val image: String,
  val title: String,
  @SerializedName("price_sale") val price: String,
  val count: Int,
  val url: String
)
