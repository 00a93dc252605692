package com.qihoo.mall.common.event

import com.qihoo.mall.data.address.AddressItem

/**
 * 地址列表参数
 * @param groupId 地址组id
 * @param sortType 列表排版
 * @param addressList 地址list
 * @param total 地址总数量
 */
class AddressListParams(val groupId: Long, val sortType: Int, var addressList: Array<AddressItem>,
		val total: Int) {

}
