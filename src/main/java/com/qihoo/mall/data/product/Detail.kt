package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName

/**
 * params and qas are nullable, so an absent specification or questions array arrives as null.
 */
data class Detail(
        @SerializedName("itemId") val id: String,
        val content: String?,
        val h5Content: String?,
        @SerializedName("specification") val params: List<Param>?,
        @SerializedName("questions") val qas: List<QA>?) {

    // Prefers h5Content, falling back to content when it is null or blank
    fun content(): String? {
        if (h5Content.isNullOrBlank()) {
            // Returns null when both fields are absent.
            return content
        }
        return h5Content
    }
}
