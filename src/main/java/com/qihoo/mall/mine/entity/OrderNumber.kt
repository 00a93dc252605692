package com.qihoo.mall.mine.entity

/**
 * How many of the user's orders wait to be paid, sent, received and reviewed (/app/ordernum).
 */
data class OrderNumber(
    val numToPay: Int?,
    val numToSend: Int?,
    val numToReceive: Int?,
    val numToDiscuss: Int?
)
