package com.qihoo.mall.discussions.model

/**
 * The result of posting an order's reviews: the server's code and message; message may be null.
 */
class DiscussionItemInfo(
        val orderId: String
        , val code: Int
        , val message: String?
)
