package com.qihoo.mall.order.entity

import com.google.gson.annotations.SerializedName

/**
 * 自提地址
 */
data class PickUpLocation(
    var id: String,
    var title: String,
    @SerializedName("addr") var address: String,
    @SerializedName("openning") var opening: String
)
