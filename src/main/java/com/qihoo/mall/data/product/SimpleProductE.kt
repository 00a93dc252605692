/*
 * Holds a listing product read by Gson from snake_case keys, with a list of images and an optional
 * jump URL; tag() picks the label to show.
 */
package com.qihoo.mall.data.product

import android.content.Context

import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.R

data class SimpleProductE(
    @SerializedName("item_id") val id: String,
    val title: String,
    @SerializedName("short_desc") val subtitle: String,
    val url: String,
    @SerializedName("img_content") val images: List<String>, // 图片地址
    @SerializedName("price_sale") val price: String,
    @SerializedName("price_market") val marketPrice: String?,
    val vipPrice: String?,
    @SerializedName("list_tag") val tag: String?,
    @SerializedName("tuan_flag") val flagForGroup: Int,
    @SerializedName("forward_url") val jumpUrl: String?

) {

    fun tag(context: Context): String? {
        // Any nonzero group flag replaces the list tag with the group_buy string, so flag 1 gives
        // that text and flag 0 returns tag, which may be null.
        return if (flagForGroup != 0) {
            context.getString(R.string.group_buy)
        } else {
            tag
        }
    }

}
