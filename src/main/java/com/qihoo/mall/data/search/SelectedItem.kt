/*
 * A selected filter group with id, text, key and its sub-values.
 */
package com.qihoo.mall.data.search

data class SelectedItem(
        val pid: String?,
        val text: String?,
        var key: String?,
        var subs: MutableList<SubsItem>)
