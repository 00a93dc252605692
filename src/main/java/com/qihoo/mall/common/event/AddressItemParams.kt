package com.qihoo.mall.common.event

import com.qihoo.mall.data.address.AddressItem

/**
 * 地址item参数
 * @param addressId addressId
 * @param addressItem addressItem
 */
class AddressItemParams(val addressId: Long, val addressItem: AddressItem) {

}
