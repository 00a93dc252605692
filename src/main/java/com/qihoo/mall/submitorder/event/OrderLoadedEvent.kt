package com.qihoo.mall.submitorder.event

import com.qihoo.mall.data.order.OrderInfo

/**
 * The order form's order as the server answered it again (written from its one sender, the coupon
 * dialog): key names the form that asked (SubmitOrderActivity.refreshActionBar), code and message
 * are the answer's, order its new OrderInfo; reset is false for the dialog's answers.
 */
class OrderLoadedEvent(val key: Long, val code: Int, val message: String?, val order: OrderInfo?, val reset: Boolean)
