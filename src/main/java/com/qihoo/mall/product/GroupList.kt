/*
 * Gson wrapper for a list of groups that may be null.
 */
package com.qihoo.mall.product

data class GroupList constructor(
        val list: List<GroupInfo>?
)
