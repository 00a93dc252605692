/*
 * Immutable value holder for an icon string, display text and target url, with data-class equality
 * and copy.
 */
package com.qihoo.mall.reward.entity

data class ShareRewardAction(
    val icon: String,
    val text: String,
    val url: String
)
