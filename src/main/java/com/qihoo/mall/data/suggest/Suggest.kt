/*
 * Wraps a nullable list of suggested products, so callers must handle null.
 */
package com.qihoo.mall.data.suggest

import com.qihoo.mall.data.product.SimpleProductE

data class Suggest(
    val suggest: List<SimpleProductE>?
)
