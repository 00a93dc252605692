/*
 * Gson model for one rush tab, mapping "statusText" and the snake_case remain_prefix and
 * remain_postfix keys onto Kotlin names, with nullable content.
 */
package com.qihoo.mall.data.rush

import com.google.gson.annotations.SerializedName

data class Rush(
  val id: String,
  val name: String,
  val title: String,
  val active: Boolean,
  val status: String,
  @SerializedName("statusText") val statusInfo: String,
  val remain: Long,
  @SerializedName("remain_prefix") val remainPrefix: String?,
  @SerializedName("remain_postfix") val remainPostfix: String?,
  val content: RushContent?
)
