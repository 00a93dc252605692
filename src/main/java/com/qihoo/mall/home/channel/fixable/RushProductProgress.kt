/*
 * Pairs a progress value with its total; either may be null.
 */
package com.qihoo.mall.home.channel.fixable

data class RushProductProgress(
    val value: Int?,
    val total: Int?
)
