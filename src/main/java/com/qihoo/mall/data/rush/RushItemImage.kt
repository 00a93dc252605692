/*
 * Serializable image model whose JSON "text" key maps to the nullable info.
 */
package com.qihoo.mall.data.rush

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RushItemImage(
  val url: String,
  @SerializedName("text") val info: String?
): Serializable
