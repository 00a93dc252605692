package com.qihoo.mall.pay.data

/**
 * @Description 支付方式
 */

data class PayType(
    val type: String,
    val name: String,
    val icon: String?,
    val desc: String?,
    var imgRes: Int?,
    var isSelected: Boolean = false
)
