/*
 * Wraps a product id string as a key type.
 */
package com.qihoo.mall.product.model

class ProductKey(val id: String)
