package com.qihoo.mall.data.order

/**
 * 拼团头像: leader is "1" for the member who started the group.
 */
data class GroupHead(
        val icon: String?,
        val leader: String?
)
