/*
 * Holds one parsed entry of that collection: image from img, title and link URL.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

data class ProductCollectionRightProduct(
        @SerializedName("img")
        val image: String?,
        val title: String?,
        val url: String?
)
