/*
 * A generic response envelope that pairs a status code and message with a typed payload.
 */
package com.qihoo.mall.common.network.simple

data class SimpleResult<T>(
    val code: Int,
    val message: String,
    val data: T
)
