/*
 * Java-serializable Gson model for one product in a rush tab, nesting its image, progress and
 * button.
 */
package com.qihoo.mall.data.rush

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The JSON "promotionalPrice" key fills price, while the JSON "price" key fills marketPrice.
 */
data class RushItem(
  val id: String,
  val category: String,
  val title: String,
  @SerializedName("shortTitle") val summaryTitle: String,
  @SerializedName("picture") val image: RushItemImage?,
  @SerializedName("promotionalPrice") val price: String,
  @SerializedName("price") val marketPrice: String,
  val tag: String?,
  val url: String?,
  val progress: RushProgress?,
  val button: RushButton?,
  val soldOut: Int
): Serializable
