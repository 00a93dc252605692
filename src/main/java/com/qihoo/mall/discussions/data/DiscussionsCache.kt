/*
 * Gson wrapper that maps the data key to a list of DiscussionData.
 */
package com.qihoo.mall.discussions.data

import com.google.gson.annotations.SerializedName

data class DiscussionsCache(
    @SerializedName("data") val discussions: List<DiscussionData>
)
