/*
 * Holds an order's id and Int money, with time and express nullable.
 */
package com.qihoo.mall.submitorder

data class OrderSuccess(
    val id: String,
    val money: Int,
    val time: Long?,
    val express: String?
)
