/*
 * Groups entrance actions, banners, explanation text and share info, each nullable, so readers
 * must handle null separately.
 */
package com.qihoo.mall.reward.entity

data class ShareRewardConfig(
    val entrance: List<ShareRewardAction>?,
    val banner: List<ShareRewardBanner>?,
    val explain: String?,
    val shareInfo: ShareRewardInfo?
)
