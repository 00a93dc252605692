package com.qihoo.mall.discussions.model

/**
 * The result of saving an order's reviews: the server's code and message, and whether the save was
 * the auto save (action true) or the exit dialog's (false); message may be null.
 */
class DiscussionOption(
        val orderId: String
        , val code: Int
        , val message: String?
        , val action: Boolean
)
