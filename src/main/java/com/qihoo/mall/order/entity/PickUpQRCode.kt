package com.qihoo.mall.order.entity

import com.google.gson.annotations.SerializedName

/**
 * 自提码
 */
data class PickUpQRCode(
    var code: String,
    @SerializedName("qrimg") var image: String
)
