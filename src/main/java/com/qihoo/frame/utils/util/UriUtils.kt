package com.qihoo.frame.utils.util

import android.net.Uri

object UriUtils {

    fun getDecodedQueryParam(uri: Uri, key: String): String? {
        // getQueryParameter decodes the value once ("+" becomes a space).
        return uri.getQueryParameter(key)
    }
}
