/*
 * Serializable progress model mapping the JSON value, total_restrict and text keys onto progress,
 * total and info, plus a hidden flag.
 */
package com.qihoo.mall.data.rush

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RushProgress(
  @SerializedName("value") val progress: Int,
  @SerializedName("total_restrict") val total: Int,
  @SerializedName("text") val info: String,
  val hidden: Boolean
): Serializable
