/*
 * Gson-mapped tag whose count stays a String; the mutable selected flag starts false.
 */
package com.qihoo.mall.discussions.data

import com.google.gson.annotations.SerializedName

data class DiscussionTag(
    @SerializedName("tagId") val id: String,
    @SerializedName("tagName") val name: String,
    @SerializedName("totalShow") val count: String,
    var selected: Boolean = false
)
