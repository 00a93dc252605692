/*
 * Gson maps the JSON keys chargeId, payData and paySuccessUrl onto id, data and url.
 */
package com.qihoo.mall.pay.data

import com.google.gson.annotations.SerializedName

data class RequestPayResult(

    @SerializedName("chargeId")
    val id: String,

    @SerializedName("payData")
    val data: Any,

    @SerializedName("paySuccessUrl")
    val url: String?

)
