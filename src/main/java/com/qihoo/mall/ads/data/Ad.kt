/*
 * Maps one JSON ad entry to an app link, a web link and an image.
 */
package com.qihoo.mall.ads.data

import com.google.gson.annotations.SerializedName

data class Ad(
    @SerializedName("appurl") val url: String?,
    @SerializedName("h5url") val h5: String,
    @SerializedName("h5img") val image: String
) {
    /**
     * A null or blank url falls back to h5.
     */
    fun url(): String = if (url == null || url.isBlank()) h5 else url
}
