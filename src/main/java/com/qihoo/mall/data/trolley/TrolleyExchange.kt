package com.qihoo.mall.data.trolley

import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.product.SimpleProductJ

/**
 * 购物车 TrolleyExchange
 */

data class TrolleyExchange(
        @SerializedName("totalCount") val count: String?,
        @SerializedName("desc") val info: String?,
        @SerializedName("items") val exchanges: List<SimpleProductJ>?
)
