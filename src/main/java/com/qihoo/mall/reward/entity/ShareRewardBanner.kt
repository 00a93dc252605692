/*
 * Immutable value holder pairing one picture string with one url.
 */
package com.qihoo.mall.reward.entity

data class ShareRewardBanner(
    val pic: String,
    val url: String
)
