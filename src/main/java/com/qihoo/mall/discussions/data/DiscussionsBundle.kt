/*
 * Gson page of Discussion items with the totalPage count; discussions may be null.
 */
package com.qihoo.mall.discussions.data

import com.google.gson.annotations.SerializedName

data class DiscussionsBundle(
    @SerializedName("totalPage") val total: Int,
    @SerializedName("datas") val discussions: List<Discussion>?
)
