/*
 * One history entry, pairing an accept address with its accept time.
 */
package com.qihoo.mall.order.entity

data class OrderHistoryItem(
    var acceptAddress: String,
    var acceptTime: String
)
