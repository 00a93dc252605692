/*
 * Gson model pairing an image, read from the img key, with a url.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

data class Image(@SerializedName(value = "img") val image: String?, val url: String?)
