/*
 * Gson-mapped reply with logo, name, createdTime and content, where every field may be null.
 */
package com.qihoo.mall.discussions.data

import com.google.gson.annotations.SerializedName

data class Reply(
    @SerializedName("logo") val head: String?,
    val name: String?,
    @SerializedName("createdTime") val time: String?,
    val content: String?
)
