package com.qihoo.mall.mine.entity

/**
 * One item of the function grid: its icon, title, optional tag and the URL it opens. A hidden of
 * "0" leaves it out of the grid.
 */
data class UserAction(
    val icon: String?,
    val title: String?,
    val tag: String?,
    val url: String?,
    val hidden: String?
)
