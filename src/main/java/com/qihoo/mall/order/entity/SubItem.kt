/*
 * Holds one line item of an order, with Gson mapping the snake_case JSON keys; counts, prices and
 * totals stay strings.
 */
package com.qihoo.mall.order.entity

import com.google.gson.annotations.SerializedName

data class SubItem(@SerializedName("item_id") var itemId: String, @SerializedName("item_count") var itemCount: String,
                   @SerializedName("item_price") var itemPrice: String, @SerializedName("item_total") var itemTotal: String,
                   var unit: String, var url: String, var title: String, var img: String)
