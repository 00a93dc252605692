package com.qihoo.mall.order.entity

/**
 * 地址
 */
data class Address(
    var province: String,
    var city: String,
    var county: String,
    var address: String
)
