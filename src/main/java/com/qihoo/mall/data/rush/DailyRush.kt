/*
 * Top-level Gson model: the JSON "tabs" array becomes the list of Rush entries.
 */
package com.qihoo.mall.data.rush

import com.google.gson.annotations.SerializedName

data class DailyRush(
  @SerializedName("tabs") val rushes: List<Rush>?
)
