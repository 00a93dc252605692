/*
 * Gson-parsed product summary whose JSON keys differ from its property names, such as "item_id"
 * and "pic"; tag() turns the group flag into a display label.
 */
package com.qihoo.mall.data.product

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.R

data class SimpleProductA(
    @SerializedName("item_id")
    val id: String,
    val title: String,
    val url: String,
    @SerializedName("pic")
    val image: String,
    @SerializedName("price_sale")
    val price: String,
    @SerializedName("price_market")
    val marketPrice: String,
    @SerializedName("vipPrice")
    val vipPrice: String,
    @SerializedName("tuan_flag")
    val flagForGroup: Int,
    @SerializedName("forward_url")
    val jumpUrl: String?,
) {
    /**
     * Any nonzero flag, such as 1 or -1, returns the localized group-buy string; a flag of 0
     * returns null.
     */
    fun tag(context: Context): String? {
        return if (flagForGroup != 0) {
            context.getString(R.string.group_buy)
        } else {
            null
        }
    }
}
