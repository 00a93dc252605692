/*
 * Logo settings; the JSON keys whitelogo and logo fill floatIcon and solidIcon respectively.
 */
package com.qihoo.mall.home

import com.google.gson.annotations.SerializedName

data class LogoConfig(
    val name: String?,
    @field:SerializedName("whitelogo")
    val floatIcon: String?,
    @field:SerializedName("logo")
    val solidIcon: String?,
    val url: String?
)
