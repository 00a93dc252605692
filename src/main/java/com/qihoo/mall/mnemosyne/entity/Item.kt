package com.qihoo.mall.mnemosyne.entity

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

/**
 * One image of the device's MediaStore, read from a row of [MediaLoader]'s cursor.
 */
class Item(val id: Long, val mimeType: String) {
    fun uri(): Uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)

    companion object {
        @JvmStatic
        fun valueOf(cursor: Cursor) = Item(
            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)),
            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE))
        )
    }
}
