/*
 * Pairs a nullable keyword string with a nullable integer, num.
 */
package com.qihoo.mall.search.entity

data class SearchHotWords(val keyWords: String?, val num: Int?)
