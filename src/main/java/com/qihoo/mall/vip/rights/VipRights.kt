/*
 * Wrapper model whose data property holds the member benefit list.
 */
package com.qihoo.mall.vip.rights

data class VipRights(
    val data: List<VipRight>?
)
