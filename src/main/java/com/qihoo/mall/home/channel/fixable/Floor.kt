/*
 * Pairs an integer floor type with its untyped config object.
 */
package com.qihoo.mall.home.channel.fixable

data class Floor(val type: Int, val config: Any) {
    companion object
}
