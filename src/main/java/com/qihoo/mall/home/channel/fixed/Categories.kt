/*
 * Gson model of the category page response. Each section is read from the JSON key in its
 * SerializedName and is nullable, so a missing section arrives as null.
 */
package com.qihoo.mall.home.channel.fixed

import com.google.gson.annotations.SerializedName

data class Categories(
    @SerializedName("loop") val banner: List<CategoryImage>?,
    @SerializedName("hotcategory") val categories: List<Category>?,
    @SerializedName("zhuanti_title") val title: String?,
    @SerializedName("zhuanti") val products: List<CategoryProducts>?,
    @SerializedName("brand") val brands: List<CategoryBrand>?
)
