/*
 * Holds one status entry as a time string and a message string.
 */
package com.qihoo.mall.exchange.entity

data class StatusItem(
    var time: String,
    var msg: String
)
