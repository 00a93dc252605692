/*
 * Result holding a numeric code and a message that may be null.
 */
package com.qihoo.mall.discussions.data

data class DiscussionPostResult(
    val code: Int,
    val message: String?
)
