/*
 * Gson-mapped error payload for an order: a title, a tip shown as subtitle, affected items and a
 * new price.
 */
package com.qihoo.mall.ordermanager.data

import com.google.gson.annotations.SerializedName

data class OrderError(
        val title: String?,
        @SerializedName("tip")
        val subtitle: String?,
        @SerializedName("itemInfos")
        val items: List<OrderItem>?,
        @SerializedName("newPrice")
        val price: Double?
)
