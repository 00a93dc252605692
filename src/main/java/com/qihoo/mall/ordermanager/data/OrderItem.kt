/*
 * Gson-mapped line item inside an order error, with stock counts, messages, a status string
 * matched against the Status constants, and nested gift items of the same type.
 */
package com.qihoo.mall.ordermanager.data

import com.google.gson.annotations.SerializedName

data class OrderItem(
        val title: String,
        @SerializedName("picture")
        val image: String,
        @SerializedName("notEnoughNum")
        val insufficient: Int,
        @SerializedName("num")
        val total: Int,
        @SerializedName("stockMessage")
        val stock: String?,
        @SerializedName("message")
        val hint: String?,
        val status: String,
        @SerializedName("gifts")
        val gift: List<OrderItem>?
) {

    /**
     * 商品状态
     */
    companion object Status {

        /**
         * Status value for an item that is fine; the other constants mark sold-out, reserved, rush
         * or invalid items.
         */
        const val GOODS_STATUS_OK = "ok"

        /**
         * 售罄
         */
        const val GOODS_STATUS_SOLD_OUT = "soldout"

        /**
         * 预留
         */
        const val GOODS_STATUS_RESERVED = "reserved"

        /**
         * 抢购
         */
        const val GOODS_STATUS_RUSH = "rush"

        /**
         * 无效
         */
        const val GOODS_STATUS_INVALID = "invalid"

    }
}
