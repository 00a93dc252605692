/*
 * One points record; Gson maps the JSON create_time key onto time.
 */
package com.qihoo.mall.data.points

import com.google.gson.annotations.SerializedName

data class Point(
    val description: String?,
    @SerializedName("create_time") val time: Long?,
    val num: String?,
    val type: Int?
)
