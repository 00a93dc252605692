/*
 * Gson-mapped single entry with an optional name, a picture read from JSON pic, and a URL.
 */
package com.qihoo.mall.category.detail

import com.google.gson.annotations.SerializedName

data class CategoryDetailItem(
    var name: String?,
    @SerializedName("pic")
    val image: String,
    val url: String
)
