/*
 * Gson-parsed product summary like SimpleProductA but with no VIP price; the image comes from
 * "img_content", and tag() labels group-buy items.
 */
package com.qihoo.mall.data.product

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.R

data class SimpleProductB(
    val id: String,
    val title: String,
    val url: String,
    @SerializedName("img_content")
    val image: String,
    @SerializedName("price_sale")
    val price: String,
    @SerializedName("price_market")
    val marketPrice: String,
    @SerializedName("tuan_flag")
    val flagForGroup: Int,
    @SerializedName("forward_url")
    val jumpUrl: String?,
) {
    /**
     * Any nonzero flag gives the group-buy string resource, and 0 gives null.
     */
    fun tag(context: Context): String? {
        return if (flagForGroup != 0) {
            context.getString(R.string.group_buy)
        } else {
            null
        }
    }
}
