/*
 * Holds a list of ExchangeItem entries under the single field data.
 */
package com.qihoo.mall.exchange.entity

data class ExchangeList(
     var data: List<ExchangeItem>
)
