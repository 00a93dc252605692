/*
 * Gson model of one brand tile; the JSON "name" key fills url, which BrandClickListener passes on
 * as "key_url".
 */
package com.qihoo.mall.home.channel.fixed

import com.google.gson.annotations.SerializedName

data class CategoryBrand(
    val id: String,
    @SerializedName("pic") val image: String,
    @SerializedName("name") val url: String
)
