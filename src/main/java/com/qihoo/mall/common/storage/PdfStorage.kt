/*
 * Maps each PDF URL, used directly as the preference key, to the local path where it was saved; an
 * unknown URL yields an empty string.
 */
package com.qihoo.mall.common.storage

import com.qihoo.frame.storage.PreferenceStore

object PdfStorage : PreferenceStore("iot-mall-pdf") {
    fun getPdfPath(url: String): String {
        return getString(url, "")
    }

    fun savePdfPath(
        url: String,
        path: String
    ) {
        putString(url, path)
    }
}
