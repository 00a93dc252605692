/*
 * Gson-mapped group of entries: a type that picks the banner, simple or full row, an optional name
 * and picture, and the entries from JSON item.
 */
package com.qihoo.mall.category.detail

import com.google.gson.annotations.SerializedName

data class CategoryDetailItems(
    var type: Int,
    val name: String?,
    @SerializedName("pic")
    val image: String?,
    val url: String?,
    @SerializedName("item")
    val items: List<CategoryDetailItem>
) {

    companion object {

        const val TYPE_BANNER = 0

        const val TYPE_SIMPLE = 1

        const val TYPE_FULL = 2
    }

}
