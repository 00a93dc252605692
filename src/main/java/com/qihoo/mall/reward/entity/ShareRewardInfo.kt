/*
 * Holds the url, title, text and picture strings of one share payload, all non-null.
 */
package com.qihoo.mall.reward.entity

data class ShareRewardInfo(
    val url: String,
    val title: String,
    val text: String,
    val pic: String
)
