/*
 * One value inside a selected filter group: id, text and value.
 */
package com.qihoo.mall.data.search

data class SubsItem(
        val vid: String?,
        val text: String?,
        var value: String?)
