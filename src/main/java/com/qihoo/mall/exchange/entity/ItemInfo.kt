/*
 * Holds one item's fields, with JSON keys mapped onto Kotlin names by Gson SerializedName
 * annotations; the counts, virtualFlag and isChecked have defaults.
 */
package com.qihoo.mall.exchange.entity

import com.google.gson.annotations.SerializedName

data class ItemInfo(
    @SerializedName("item_id")
    var itemId: String,
    var title: String,
    @SerializedName("item_num")
    var itemNum: Int = 0,
    @SerializedName("remain_num")
    var remainNum: Int = 0,
    var img: String,
    @SerializedName("descs")
    var desc: String,
    var virtualFlag: Int = 0,
    var isChecked: Boolean = false,
    var currentNum: Int
)
