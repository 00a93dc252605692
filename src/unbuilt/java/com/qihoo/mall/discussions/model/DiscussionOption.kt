package com.qihoo.mall.discussions.model

/**
 * Keeps an option's id, index and selected state; label may be null.
 */
class DiscussionOption(
        val id: String
        , val index: Int
        , val label: String?
        , val selected: Boolean
)
