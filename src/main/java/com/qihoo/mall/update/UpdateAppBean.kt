package com.qihoo.mall.update

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 status	字符串	更新状态
 url	文本	更新链接地址
 pkgMd5	文本	md5值
 */
data class UpdateAppBean(
    val status: String,
    val url: String,
    @SerializedName(value = "pkgMd5")
    val md5: String?,
): Serializable
{
    var onlyWifi: Boolean = false
    var ver: Int = 0
    var msg: String = ""
    var versionName: String = ""
    var targetPath: String = ""
}
