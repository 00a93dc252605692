/*
 * Parses the data field into rows of ads; the whole list may be null.
 */
package com.qihoo.mall.ads.data

import com.google.gson.annotations.SerializedName

data class Ads(
    @SerializedName("data") val ads: List<List<Ad>>?
)
