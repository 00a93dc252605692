package com.qihoo.mall.data.trolley

/*-----------------加价购信息----------------*/
data class GiftInfo(
    val mainItemId:String,
    val isOneInN:Int?,//是否为N选一加价购
    var items:List<GiftItem>?//加价购列表
)
