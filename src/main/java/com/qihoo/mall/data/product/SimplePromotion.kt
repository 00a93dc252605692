/*
 * Holds one promotion's tag and its title, which Gson reads from "promotionTitle".
 */
package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName

data class SimplePromotion(
    val tag: String,
    @SerializedName("promotionTitle") val title: String
)
