package com.qihoo.mall.data.order

/**
 * The paid order that the pay success page shows: its id, the money paid, the trade code and
 * the time it was paid (milliseconds); the last two may be missing.
 */
data class OrderForPay(
    val orderId: String,
    val totalMoney: String,
    val express: String?,
    val orderTime: Long?
)
