/*
 * Plain model of one member benefit entry, every field nullable text.
 */
package com.qihoo.mall.vip.rights

data class VipRight(
    val icon: String?,
    val title: String?,
    val tag: String?,
    val url: String?,
    val hidden: String?
)
