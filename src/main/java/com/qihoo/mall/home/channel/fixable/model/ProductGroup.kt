/*
 * Groups an optional list of feed products under an id and an integer index.
 */
package com.qihoo.mall.home.channel.fixable.model

import com.qihoo.mall.home.FeedProduct

class ProductGroup(
    val id: String,
    val index: Int,
    val products: List<FeedProduct>?
)
