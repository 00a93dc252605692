package com.qihoo.mall.exchange.entity

import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.coupon.Coupon

data class ExchangeInfo(

        @SerializedName("is_erp")
        var isErp: Int,

        @SerializedName("order_id")
        var orderId: String,

        @SerializedName("canreturn")
        var canReturn: Int,

        @SerializedName("canchange")
        var canChange: Int,

        @SerializedName("item_info")
        var itemInfoList: List<ItemInfo>,

        @SerializedName("return_reason")
        var returnReasonList: List<Reason>,

        @SerializedName("change_reason")
        var changeReasonList: List<Reason>,

        @SerializedName("coupon_info")
        var couponInfo: Coupon

) {

    // Skips the first entry of the list when it has any
    fun getChangeReason(): List<Reason> {
        // A three-entry list gives a two-entry view backed by the original list. An empty list, or
        // a null left by Gson, is returned as is.
        return if (changeReasonList.isNullOrEmpty()) changeReasonList else changeReasonList.subList(1, changeReasonList.size)
    }

    // Skips the first entry of the list when it has any
    fun getReturnReason(): List<Reason> {
        // Same rule as getChangeReason.
        return if (returnReasonList.isNullOrEmpty()) returnReasonList else returnReasonList.subList(1, returnReasonList.size)
    }

}
