/*
 * Gson model carrying only a group id, read from tuan_id.
 */
package com.qihoo.mall.product

import com.google.gson.annotations.SerializedName

data class GroupData constructor(
        @SerializedName("tuan_id")
        val id: String
)
