/*
 * Model for one hot word with a nullable text and url.
 */
package com.qihoo.mall.home

data class HotWord(
    val text: String?,
    val url: String?
)
