/*
 * One appointment entry as Gson reads it: only priceSale is mapped from the JSON key price_sale,
 * and flag defaults to false.
 */
package com.qihoo.mall.appointment.entity

import com.google.gson.annotations.SerializedName

data class AppointmentItem (
    var flag: Boolean = false,
    var logo: String,
    var title: String,
    @SerializedName("price_sale")
    var priceSale: String,
    var buyStartTime: String,
    var buyEndTime: String,
    var yuyueEndTime: String,
    var yuyueStartTime: String,
    var creattime: String,
    var buyStatus: String,
    var buyUrl: String
)
