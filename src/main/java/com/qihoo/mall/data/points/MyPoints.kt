/*
 * Holds a points summary that Gson fills from JSON, mapping snake_case keys onto check-in, time
 * and history fields.
 */
package com.qihoo.mall.data.points

import com.google.gson.annotations.SerializedName

data class MyPoints(
    var points: String?,
    @SerializedName("signin_flag") var checkInStatus: Int = 0, // 签到状态
    @SerializedName("continuous_signin_days") var checkInDays: Int = 0, // 连续签到天数
    @SerializedName("system_time") var time: Long,
    var goods: MutableList<Product>,
    @SerializedName("points_list") var pointsList: MutableList<Point>?
)
