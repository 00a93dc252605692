/*
 * Wraps a list of Point entries under a single data field.
 */
package com.qihoo.mall.data.points

data class MyPointsList(
    var data: MutableList<Point>
)
