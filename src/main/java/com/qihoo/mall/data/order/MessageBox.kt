package com.qihoo.mall.data.order

/**
 * 拼团状态框: title and info are shown as they come, time is the seconds left in the group buy.
 */
data class MessageBox(
        var title: String?,
        var info: String?,
        var time: Long
)
