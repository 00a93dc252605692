/*
 * Search breadcrumbs: nullable category path, selected filters and one key/value pair.
 */
package com.qihoo.mall.data.search

data class Breadcrumbs(
        // categories
        var catePath: MutableList<CatePathItem>?,
        var selected: MutableList<SelectedItem>?,
        var key: String?,
        var value: String?)
