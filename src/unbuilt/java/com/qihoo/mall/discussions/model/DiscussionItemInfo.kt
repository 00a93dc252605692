package com.qihoo.mall.discussions.model

/**
 * Keeps an item's id and index; label may be null.
 */
class DiscussionItemInfo(
        val id: String
        , val index: Int
        , val label: String?
)
