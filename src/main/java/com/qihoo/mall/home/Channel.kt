/*
 * Holds one home-page channel entry as parsed by Gson, with SerializedName mapping the JSON keys
 * onto these property names; every field is nullable, so a missing key leaves null.
 */
package com.qihoo.mall.home

import com.google.gson.annotations.SerializedName

data class Channel(
    @SerializedName("fontcolor") val titleColor: String?,
    @SerializedName("text") val title: String?,
    @SerializedName("url") val config: String?,
    val feed: String?,
    @SerializedName("resolverType") val type: String?,
    @SerializedName("backgroundfrom") val backgroundType: String?,
    @SerializedName("backcolor") val backgroundColor: String?,
    @SerializedName("backimg") val backgroundImage: String?,
    @SerializedName("flowWindow") val float: FloatView?
) {
    companion object {
        const val TypeNew = "new"
        const val TypeOld = "old"
    }
}
