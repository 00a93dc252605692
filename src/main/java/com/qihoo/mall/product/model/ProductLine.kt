/*
 * Pairs a product id and quantity with an optional label and product.
 */
package com.qihoo.mall.product.model

import com.qihoo.mall.data.product.Product

class ProductLine(val id: String, val quantity: Int, val label: String?, val product: Product?)
