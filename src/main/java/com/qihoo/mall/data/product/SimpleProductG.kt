/*
 * Small product record read by Gson, keeping num as a nullable string rather than a number.
 */
package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName

data class SimpleProductG(
    @SerializedName("item_id") val id: String,
    val title: String,
    val num: String?,
    @SerializedName("img") val image: String // 图片地址

)
