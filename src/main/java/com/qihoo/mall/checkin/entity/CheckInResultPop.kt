/*
 * Optional image and url pair, carried as CheckInResult's pop.
 */
package com.qihoo.mall.checkin.entity

data class CheckInResultPop(
        val image: String?,
        val url: String?
)
