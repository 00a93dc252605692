/*
 * Gson-mapped cart entity whose itemCount adds up every item's count rather than counting list
 * entries.
 */
package com.qihoo.mall.data.trolley

import com.google.gson.annotations.SerializedName

/**
 * 购物车实体
 */

data class SimpleTrolley(
  val total: String,
  @SerializedName("cart") val items: List<SimpleTrolleyItem>?
) {

  val itemCount: Int
    get() {
      var result = 0
      // A null cart list gives zero; items with counts 2 and 3 give 5.
      items?.forEach {
        result += it.count
      }
      return result
    }

}
