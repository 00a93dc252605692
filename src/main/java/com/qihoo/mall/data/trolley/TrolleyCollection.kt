package com.qihoo.mall.data.trolley

/**
 * 购物车 TrolleyCollection
 */

data class TrolleyCollection(
        val tag: String?,
        val title: String?,
        val list: List<TrolleyItem>?
)
