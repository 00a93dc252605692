/*
 * Holds one specification choice; Gson fills id from "globalId" and name from "value".
 */
package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName

data class Specification(
    @SerializedName("globalId") val id: String, //商品规格 id
    @SerializedName("value") val name: String //商品规格描述
)
