/*
 * Gson model pairing the totalShow count with an optional review.
 */
package com.qihoo.mall.product

import com.google.gson.annotations.SerializedName

data class Discussions constructor(
        @SerializedName("totalShow")
        val count: String,
        val info: DiscussionInfo?
)
