/*
 * Holds a payment-status check result: status, order and shop ids, optional lucky-draw, notice,
 * time, trade code, URL.
 */
package com.qihoo.mall.pay.data

import com.qihoo.mall.data.notice.Notice

data class CheckPayStateResult(
    var payStatus: Int,
    var orderId: String?,
    var shopId: String?,
    var luckDraw: Jackpot?,
    val notice: Notice?,
    var payTime: Long?,
    var tradeCode: String?,
    var url: String?
)
