/*
 * Wraps the history entries that loadHistory passes to the screen.
 */
package com.qihoo.mall.order.entity

data class OrderHistoryList(
    var data: MutableList<OrderHistoryItem>
)
