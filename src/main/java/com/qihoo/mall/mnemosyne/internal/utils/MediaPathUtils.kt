package com.qihoo.mall.mnemosyne.internal.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * The file behind a media uri: a file uri's own path, or the MediaStore's data column of a content
 * uri ("" when it has none).
 */
object MediaPathUtils {
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String {
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            return uri.path ?: ""
        }
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) {
                return it.getString(0) ?: ""
            }
        }
        return ""
    }
}
