/*
 * Describes one shareable article with its reward points, prices and share-card text, as Gson maps
 * it from JSON keys such as article_title and reward_limit.
 */
package com.qihoo.mall.data.reward

import com.google.gson.annotations.SerializedName

/**
 * Only earnings and price default to null, and statistics nests the article's like, view and share
 * counts.
 */
data class ShareRewardItem(

        val url: String,

        @SerializedName("article_title")
        var title: String,

        @SerializedName("pic")
        var image: String,

        @SerializedName("reward_limit")
        var points: String,

        @SerializedName("rate_tip")
        var earnings: String? = null,

        var price: String? = null,

        @SerializedName("price_market")
        var priceMarket: String?,

        @SerializedName("share_title")
        var shareTitle: String,

        @SerializedName("share_pic")
        var shareImage: String,

        @SerializedName("share_desc")
        var shareContent: String,

        @SerializedName("share_info")
        var info: String,

        var statistics: Statistics

)
