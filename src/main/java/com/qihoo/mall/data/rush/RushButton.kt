/*
 * Java-serializable button model holding a label, a target url, and suggest and disabled flags.
 */
package com.qihoo.mall.data.rush

import java.io.Serializable

data class RushButton(
  val suggest: Boolean,
  val disabled: Boolean,
  val url: String,
  val text: String
): Serializable
