/*
 * Gson model for a tab's body: "title" becomes info, "start" becomes date, and banners and items
 * may be null.
 */
package com.qihoo.mall.data.rush

import com.google.gson.annotations.SerializedName

data class RushContent(
  @SerializedName("title") val info: String,
  @SerializedName("start") val date: String,
  @SerializedName("banner") val banners: List<RushBanner>?,
  val items: List<RushItem>?
)
