/*
 * Named group of hot words; the JSON key list fills words.
 */
package com.qihoo.mall.home

import com.google.gson.annotations.SerializedName

data class HotWordsConfig(
    val name: String?,
    @field:SerializedName("list")
    val words: List<HotWord>?
)
