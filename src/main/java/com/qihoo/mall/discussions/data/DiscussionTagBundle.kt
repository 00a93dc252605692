/*
 * Gson wrapper for the tagList array; tags is null when the key is absent.
 */
package com.qihoo.mall.discussions.data

import com.google.gson.annotations.SerializedName

data class DiscussionTagBundle(
    @SerializedName("tagList") val tags: List<DiscussionTag>?
)
