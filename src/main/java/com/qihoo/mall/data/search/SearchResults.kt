/*
 * Search response mapped by Gson: query, total count, nullable result list, update time and
 * mutable breadcrumbs.
 */
package com.qihoo.mall.data.search

import com.google.gson.annotations.SerializedName

data class SearchResults(
        @SerializedName("queryString")
        val query: String,
        val total: Int,
        @SerializedName("list")
        val results: List<SearchResult>?,
        @SerializedName("fallUpdateTime")
        val updateTime: String,
        var breadcrumbs: Breadcrumbs?)
