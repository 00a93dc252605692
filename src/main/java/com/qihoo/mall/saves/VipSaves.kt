/*
 * Holds the VIP savings summary fields and the list of detail lines.
 */
package com.qihoo.mall.saves

data class VipSaves(

    val vipRemainDays: String?,

    val vipStartDate: String?,

    val vipDays: String?,

    val consumeMoney: String?,

    val discountMoney : String?,

    val details : List<VipSave>?
)
