package com.qihoo.mall.discussions.model

import com.qihoo.mall.data.product.SimpleProductE

/**
 * Products may be null; selectable and expanded are carried with the list.
 */
class DiscussionProductList(
        val id: String
        , val products: List<SimpleProductE>?
        , val selectable: Boolean
        , val expanded: Boolean
)
