/*
 * Describes one promotion parsed by Gson; type holds a JSON group type string.
 */
package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName

data class Promotion(@SerializedName("groupType") val type: String, val tag: String,
    @SerializedName("text") val info: String, @SerializedName("buyerRestrict") val limit: Int,
    @SerializedName("sellingRate") val progress: Int, @SerializedName("currentSold") val current: Int,
    @SerializedName("activityRestrict") val total: Int, @SerializedName("remainTime") val countdown: Long,
    @SerializedName("tuanData") val group: Group?) {

    /**
     * Rush and Group are the known type strings to compare against; group holds group-buy data and
     * may be null.
     */
    companion object Type {
        const val Rush = "APP_RUSH"
        const val Group = "GROUPBUY"
    }
}
