/*
 * Holds the user's input for a return or exchange request. TYPE_RETURN and TYPE_CHANGE are the
 * values type takes.
 */
package com.qihoo.mall.exchange.entity

class ExchangeCommit{

    var returnReason:Int = 0 //退货原因id

    var type:Int = 0 //=1退货，=2换货

    var returnDesc:String? = "" //心得描述

    var uploadImagePath:ArrayList<String>? = null //勾选图片路径

    var orderId:String = "" // 所选的订单id

    var itemInfo:String? = "" // 具体的退换货单id

    companion object{
        const val TYPE_RETURN = 1
        const val TYPE_CHANGE = 2
        const val CAN_CHANGE_YES = 1
        const val CAN_RETURN_YES = 1
        const val VIRTUAL = 1
    }
}
