/*
 * Carries one page of product items plus nullable paging counters defaulting to zero.
 */
package com.qihoo.mall.trolley.collect

import com.qihoo.mall.data.product.SimpleProductD

data class CollectionResult(
    var items: MutableList<SimpleProductD>?,
    var page: Int? = 0,
    var size: Int? = 0,
    var totalPage: Int? = 0,
)
