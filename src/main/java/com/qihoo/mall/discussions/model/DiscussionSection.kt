/*
 * Groups one order's review items and initializes each item on construction.
 */
package com.qihoo.mall.discussions.model

import com.qihoo.mall.discussions.data.DiscussionData

class DiscussionSection(
        val orderId: String,
        val contents: List<DiscussionData>?
) {

    /**
     * Null contents are skipped.
     */
    init {
        contents?.forEach {
            it.initialization()
        }
    }

}
