/*
 * Carries one loaded page of reviews and tags, along with hasMore and loaded flags.
 */
package com.qihoo.mall.discussions.model

import com.qihoo.mall.discussions.data.Discussion
import com.qihoo.mall.discussions.data.DiscussionTag

class DiscussionPage(
        val id: String
        , val tags: List<DiscussionTag>?
        , val discussions: List<Discussion>?
        , val hasMore: Boolean
        , val loaded: Boolean
)
