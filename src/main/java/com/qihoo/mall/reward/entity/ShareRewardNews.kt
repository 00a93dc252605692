/*
 * Carries the same three fields as ShareRewardAction (icon, text, url), but as a separate type.
 */
package com.qihoo.mall.reward.entity

data class ShareRewardNews(
    val icon: String,
    val text: String,
    val url: String
)
