/*
 * Gson maps the JSON keys itemInfos and fullPromotionList onto the cart's item and promotion
 * lists; either list may be null.
 */
package com.qihoo.mall.data.trolley

import com.google.gson.annotations.SerializedName

data class CartInfo(
    @SerializedName("itemInfos") val trolleyList:List<TrolleyItem>?,
    @SerializedName("fullPromotionList") val promotionList:List<Promotion>?
)
