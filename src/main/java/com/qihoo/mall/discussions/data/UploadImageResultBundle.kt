/*
 * Gson maps the JSON "data" array into a list of upload results.
 */
package com.qihoo.mall.discussions.data

import com.google.gson.annotations.SerializedName

/**
 * The list is null when the JSON has no "data" field.
 */
data class UploadImageResultBundle(
    @SerializedName("data")
    val result: List<UploadImageResult>?
)
