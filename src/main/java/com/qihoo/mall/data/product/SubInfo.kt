package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName

/**
 * enable and selected arrive as ints 0 or 1, not booleans.
 */
data class SubInfo(
    @SerializedName("itemId") val id: String,
    @SerializedName("ctitle") val title: String,
    @SerializedName("buyable") val enable: Int, //子sku是否购买  0 不可购买；1 可购买
    val selected: Int //是否默认选中该项  0 不选中  1 选中
)
