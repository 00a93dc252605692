/*
 * Wraps a nullable list of ShareRewardNews under the property name data.
 */
package com.qihoo.mall.reward.entity

data class ShareRewardNewsList(
    val data: List<ShareRewardNews>?
)
