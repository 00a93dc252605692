/*
 * Holds a nullable list of favorited products as SimpleProductC items.
 */
package com.qihoo.mall.favorite.entity

import com.qihoo.mall.data.product.SimpleProductC

data class FavoriteProductList constructor(var data: List<SimpleProductC>?)
