/*
 * Gson wrapper whose datas array becomes the member product list.
 */
package com.qihoo.mall.vip.products

import com.google.gson.annotations.SerializedName

data class VipProducts(
    @SerializedName("datas") val data: List<VipProduct>?
)
