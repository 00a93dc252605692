/*
 * Page setting whose JSON key background is read into color.
 */
package com.qihoo.mall.home

import com.google.gson.annotations.SerializedName

data class PageConfig(
    val name: String?,
    @field:SerializedName("background")
    val color: String?
)
