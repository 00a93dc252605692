/*
 * Pairs a shop id with the cart items grouped under it.
 */
package com.qihoo.mall.data.trolley

data class TrolleyShop (
    var shopId: String,
    val shopTrolleyList: ArrayList<TrolleyItem>
)
