/*
 * Pick-up details, where address may be null and qrImg reads JSON key qrimg.
 */
package com.qihoo.mall.order.entity

import com.google.gson.annotations.SerializedName

data class PickUpInfo(
    var address: PickUpLocation?,
    var code: String,
    @SerializedName("qrimg") var qrImg: String
)
