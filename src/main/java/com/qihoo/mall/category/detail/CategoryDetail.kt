/*
 * Gson-mapped data for a category's detail page: spread and brand entry lists, secondary groups,
 * and a show_level number.
 */
package com.qihoo.mall.category.detail

import com.google.gson.annotations.SerializedName

data class CategoryDetail(
    val spread: List<CategoryDetailItem>?,
    val secondary: List<CategoryDetailItems>?,
    @SerializedName("show_level")
    val showLevel: Int,
    val brand: List<CategoryDetailItem>?
)
