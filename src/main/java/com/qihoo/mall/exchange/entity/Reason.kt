/*
 * Pairs a numeric id with a text value v.
 */
package com.qihoo.mall.exchange.entity

data class Reason(var id: Int, var v: String) {
     /**
      * Returns only v, so string conversion gives the bare text rather than the data-class form.
      */
     override fun toString(): String {
          return v
     }
}
