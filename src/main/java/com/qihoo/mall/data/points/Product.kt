/*
 * Holds a link URL and an image address, both possibly null.
 */
package com.qihoo.mall.data.points

data class Product(
    var url: String?,
    var image: String?
)
