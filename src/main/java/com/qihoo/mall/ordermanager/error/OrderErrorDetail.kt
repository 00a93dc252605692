/*
 * Holds an error string, the affected order and optional detail text.
 */
package com.qihoo.mall.ordermanager.error

import com.qihoo.mall.data.order.OrderInfo

class OrderErrorDetail(
                val ex: String,
                val order: OrderInfo,
                val detail: String?
)
