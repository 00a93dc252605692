/*
 * Groups an item id, a num kept as String, and fullPromotionId.
 */
package com.qihoo.mall.submitorder

data class PromotionGiftCache(
    val itemId: String,
    val num: String,
    val fullPromotionId: String
)
