package com.qihoo.frame.utils.util

import android.net.Uri
import java.net.URLDecoder

object UriUtils {

    fun getDecodedQueryParam(uri: Uri, key: String): String? {
        val encoded = uri.getQueryParameter(key)
        return if (!encoded.isNullOrBlank()) {
            // getQueryParameter already decodes once, so this is a second decode, and "+" becomes
            // a space.
            URLDecoder.decode(encoded, "UTF-8")
        } else {
            encoded
        }
    }
}
