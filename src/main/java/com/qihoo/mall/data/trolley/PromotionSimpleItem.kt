package com.qihoo.mall.data.trolley

/**
 * 单品促销的简单信息，只包括展示
 */
data class PromotionSimpleItem(val promotionId: String, val title: String,val desc:String?,
                               val tag:String?,var selected: Boolean = false)
