package com.qihoo.mall.discussions.model

import com.qihoo.mall.discussions.data.DiscussionData

class DiscussionSection(
        val id: String,
        val discussions: List<DiscussionData>?
) {

    /**
     * Initialises each discussion once when the section is built; a null list is skipped.
     */
    init {
        discussions?.forEach {
            it.initialization()
        }
    }

}
