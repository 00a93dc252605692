/*
 * Plain model pairing a banner image address with its target url.
 */
package com.qihoo.mall.data.rush

data class RushBanner(
  val image: String,
  val url: String
)
