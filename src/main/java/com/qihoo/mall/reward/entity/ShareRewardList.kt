/*
 * Wraps a nullable list of ShareRewardItem, where null and an empty list stay distinct.
 */
package com.qihoo.mall.reward.entity

import com.qihoo.mall.data.reward.ShareRewardItem

data class ShareRewardList(
    val items: List<ShareRewardItem>?
)
