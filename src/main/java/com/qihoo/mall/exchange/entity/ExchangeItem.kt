/*
 * Holds one return or exchange record as a Kotlin data class, with each field filled from the JSON
 * key named in its SerializedName annotation, such as pre_order_id into preOrderId. Fields without
 * an annotation use their own names as keys. The companion object gives the numeric codes for the
 * record's kind and stage.
 */
package com.qihoo.mall.exchange.entity

import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.product.SimpleProductG

/**
 * The four time fields are non-nullable Long values, and create_time keeps the JSON key's spelling
 * as its Kotlin name.
 */
data class ExchangeItem(
        var id: String?,

        var qid: String?,

        var type: String?,

        @SerializedName("pre_order_id")
        var preOrderId: String?,

        @SerializedName("next_order_id")
        var nextOrderId: String?,

        var status: String?,

        @SerializedName("status_txt")
        var statusTxt: String?,

        @SerializedName("create_time")
        var create_time: Long,

        @SerializedName("check_time")
        var checkTime: Long,

        @SerializedName("return_time")
        var returnTime: Long,

        @SerializedName("finish_time")
        var finishTime: Long,

        @SerializedName("return_type")
        var returnType: Int?,

        @SerializedName("return_desc")
        var returnDesc: String?,

        @SerializedName("return_price")
        var returnPrice: String?,

        @SerializedName("user_address")
        var userAddress: String?,

        @SerializedName("user_province")
        var userProvince: String?,

        @SerializedName("user_city")
        var userCity: String?,

        @SerializedName("user_county")
        var userCounty: String?,

        @SerializedName("postcode")
        var postCode: String?,

        @SerializedName("realname")
        var realName: String?,

        var mobile: String?,

        @SerializedName("order_type")
        var orderType: Int?,

        @SerializedName("seller_qid")
        var sellerQid: String?,


        @SerializedName("return_reason")
        var returnReason: Int?,


        @SerializedName("items")
        var productList: List<SimpleProductG>) {

    // These codes are Int, while type and status are read as String?, so comparing them needs a
    // conversion such as toIntOrNull.
    companion object {
        const val TYPE_RETURN = 1
        const val TYPE_CHANGE = 2

        /**
         * Status codes run from 0 to 5 in the order declared below.
         */
        const val STATUS_TO_HANDLE = 0
        const val STATUS_TO_SEND = 1
        const val STATUS_RETURNING = 2
        const val STATUS_DISTRIBUTING = 3
        const val STATUS_SENDED = 4
        const val STATUS_COMPLETE = 5
    }

}
