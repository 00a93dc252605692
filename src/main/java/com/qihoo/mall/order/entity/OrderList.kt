package com.qihoo.mall.order.entity

import com.qihoo.mall.data.order.OrderItem

/**
 * 订单列表
 */
data class OrderList(
    var data: MutableList<OrderItem>?
)
