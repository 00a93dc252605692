/*
 * Top-level home-page config parsed by Gson; each section is nullable, so an absent JSON key
 * yields null.
 */
package com.qihoo.mall.home

import com.google.gson.annotations.SerializedName

data class Config(
    @SerializedName("pageparam") val page: PageConfig?,
    val logo: LogoConfig?,
    @SerializedName("hotsearch") val hotWords: HotWordsConfig?,
    @SerializedName("channel") val channels: ChannelsConfig?
)
