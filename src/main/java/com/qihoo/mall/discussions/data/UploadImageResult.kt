package com.qihoo.mall.discussions.data

import com.google.gson.annotations.SerializedName

/**
 * 图片上传bean
 */
data class UploadImageResult(
    @SerializedName("fileName")
    val file: String,
    val url: String?
)
