package com.qihoo.mall.data.page

/**
 * 分页信息
 * @property count Int 总共
 * @property limit Int
 * @property page Int
 * @property pnum Int 总页数
 */
data class PageInfo(
		var count: Int = 0, var limit: Int = 0, var page: Int = 0,var pnum:Int = 0
)
