/*
 * Holds a Gson-parsed right-side product collection: a title and a subtitle, each with its own
 * visibility flag, plus the product list read from the list key.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

data class ProductCollectionRightConfig(
        val title: String?,
        @SerializedName("isShowTitle")
        val showTitle: Boolean?,
        val subtitle: String?,
        @SerializedName("isShowSubTitle")
        val showSubtitle: Boolean?,
        @SerializedName("list")
        val products: List<ProductCollectionRightProduct>?
)
