package com.qihoo.mall.discussions.model

import com.qihoo.mall.data.product.SimpleProductE

/**
 * Products may be null; reset (a first page) and expanded are carried with the list.
 */
class DiscussionProductList(
        val id: String
        , val products: List<SimpleProductE>?
        , val reset: Boolean
        , val expanded: Boolean
)
