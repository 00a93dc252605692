/*
 * Gson model pairing a channel group's name with its channel list.
 */
package com.qihoo.mall.home

import com.google.gson.annotations.SerializedName

data class ChannelsConfig(val name: String?, @SerializedName("list") val channels: List<Channel>?)
