/*
 * Wraps a nullable PayType list, which addPayTypes accepts directly even when null.
 */
package com.qihoo.mall.pay.data

data class PayTypes(
    var payTypes: List<PayType>?
)
