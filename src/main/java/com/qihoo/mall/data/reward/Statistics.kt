/*
 * Holds an article's like, view and share counts, kept as strings from the JSON keys zan, view and
 * sharenum.
 */
package com.qihoo.mall.data.reward

import com.google.gson.annotations.SerializedName

data class Statistics(

        @SerializedName("zan")
        var likeCount: String,

        @SerializedName("view")
        var viewCount: String,

        @SerializedName("sharenum")
        var shareCount: String

)
