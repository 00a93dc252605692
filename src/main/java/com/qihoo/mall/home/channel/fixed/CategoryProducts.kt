/*
 * Gson model of one themed product block, with an optional picture, an optional url and a list of
 * products read from the JSON "item" key.
 */
package com.qihoo.mall.home.channel.fixed

import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.product.SimpleProductB

data class CategoryProducts(
    val id: String,
    @SerializedName("pic") val image: String?,
    val url: String?,
    @SerializedName("item") val products: List<SimpleProductB>?
)
