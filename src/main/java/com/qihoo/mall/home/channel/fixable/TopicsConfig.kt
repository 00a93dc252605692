/*
 * Holds a topic section's position index, background type, color or image, and its list of topics,
 * all nullable.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

data class TopicsConfig(
    val index: Int?,
    @SerializedName("backgroundfrom")
    val backgroundType: String?,
    @SerializedName("backcolor")
    val backgroundColor: String?,
    @SerializedName("backimg")
    val backgroundImage: String?,
    @SerializedName("list") val topics: List<Topic>?
)
