package com.qihoo.mall.common.event

import com.qihoo.mall.data.trolley.TrolleyItem

/**
 * 购物车参数
 * @param quantity quantity
 * @param trolleyItem item
 */
class TrolleyItemParams(val quantity: Int, val trolleyItem: TrolleyItem) {

}
