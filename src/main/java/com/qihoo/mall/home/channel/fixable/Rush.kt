/*
 * Holds parsed block data: prefix text, a remaining value and its products; remain is a non-null
 * Long, so an omitted key leaves 0.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

data class Rush(
        @SerializedName("remainPrefix")
        val info: String?,
        val remain: Long,
        @SerializedName("list")
        val products: List<RushProduct>?
)
