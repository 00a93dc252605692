/*
 * Gson model pairing the isOneInN integer, read as changeable, with GiftB items.
 */
package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.gift.GiftB

data class Gift(
        @SerializedName("isOneInN") val changeable: Int,
        @SerializedName("items") val gifts: List<GiftB>)
