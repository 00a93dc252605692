/*
 * One category path entry: id, name and a nullable key/value pair.
 */
package com.qihoo.mall.data.search

data class CatePathItem(
        var cateId: String?,
        var name: String?,
        var key: String?,
        var value: String?)
