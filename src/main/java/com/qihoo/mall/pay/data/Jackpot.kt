/*
 * Lucky-draw data; Serializable so it can travel in an Intent or Bundle.
 */
package com.qihoo.mall.pay.data

import java.io.Serializable

data class Jackpot(
    val status: Int,
    var pic: String?,
    var token: String?
) : Serializable
