/*
 * Gson model holding the cart item count read from the "num" field.
 */
package com.qihoo.mall.entry.bundle

import com.google.gson.annotations.SerializedName

data class TrolleyNumber(
        @SerializedName("num")
        val number: Int
)
