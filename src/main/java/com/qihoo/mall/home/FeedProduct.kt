/*
 * Gson model for one feed item, plus a helper that picks the tag text to show for it.
 */
package com.qihoo.mall.home

import android.content.Context

import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.R

data class FeedProduct(
    val type: String?,
    @SerializedName("itemId") val id: String?,
    @SerializedName("img") val image: String?,
    val title: String?,
    @SerializedName("slogan") val info: String?,
    @SerializedName("tagString") val tag: String?,
    @SerializedName("listTag") val tagType: String?,
    val price: String?,
    val marketPrice: String?,
    val vipPrice: String?,
    @SerializedName("tuan_flag") val flagForGroup: Int?,
    @SerializedName("forward_url") val url: String?
) {
    companion object Type {
        const val PRODUCT = "sku"
        const val AD = "ad"
    }

    /**
     * A nonzero flagForGroup wins and gives the group_buy string; null counts as 0. Otherwise a
     * non-blank tag is returned as is, and a blank one falls back to tagType, where "1" gives
     * hot_product, "2" gives new_product and anything else, null included, returns null.
     */
    fun tag(context: Context): String? {
        val tagText = if ((flagForGroup ?: 0) == 0) {
            if (tag.isNullOrBlank()) {
                when (tagType) {
                    "1" -> R.string.hot_product
                    "2" -> R.string.new_product
                    else -> return null
                }
            } else {
                return tag
            }
        } else {
            R.string.group_buy
        }
        return context.getString(tagText)
    }
}
