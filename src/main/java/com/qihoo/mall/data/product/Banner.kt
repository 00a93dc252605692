/*
 * Gson maps JSON key img to image; url keeps its name.
 */
package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName

data class Banner(
    @SerializedName("img") val image: String,
    val url: String
)
