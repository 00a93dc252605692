/*
 * Serializable rule condition for a promotion: spend threshold, reduction amount and add-on gift
 * options, with amounts kept as strings.
 */
package com.qihoo.mall.data.trolley

import java.io.Serializable

/*-----------------活动条件信息----------------*/
data class CurRuleItem(
    val until:String?,//满足金额
    val reduction:String?,//减去的金额
    val giftItems:List<String>?,//加价购itemId列表
    val giftSelectType:String,//加价购选择类型
    val giftAllowNum:Int?//加价购可选的数目
):Serializable{
    /**
     * Values giftSelectType is compared against: ALL takes every gift, ANY a partial pick.
     */
    companion object{
        const val GIFT_SELECT_TYPE_ALL = "ALL"//全选所有
        const val GIFT_SELECT_TYPE_ANY = "ANY"//选部分
    }
}
