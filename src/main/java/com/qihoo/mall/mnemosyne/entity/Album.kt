/*
 * Albums are read with valueOf by the column names in the companion, and pass between screens as
 * Parcelables; count is the only field that changes, through addCaptureItem.
 */
package com.qihoo.mall.mnemosyne.entity

import android.content.Context
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.qihoo.mall.mnemosyne.R

/**
 * A folder (bucket) of images, or all of them (id [ALBUM_ID_ALL]), read from a row of
 * [com.qihoo.mall.mnemosyne.model.AlbumCollection]'s cursor.
 */
class Album(val id: String, val coverId: Long, private val displayName: String, private var count: Long) : Parcelable {

    /**
     * The all-images row carries an empty name, so its shown name comes from a string resource.
     */
    fun getDisplayName(context: Context): String =
        if (isAll()) context.getString(R.string.mnemosyne_album_name_all) else displayName

    fun isAll() = id == ALBUM_ID_ALL

    /**
     * Includes the capture cell once addCaptureItem has run, so an all-images album with no images
     * but a capture cell is not empty.
     */
    fun isEmpty() = count == 0L

    /** The all-images album shows a capture cell first, counted as one of its items. */
    fun addCaptureItem() {
        count++
    }

    override fun describeContents() = 0

    /**
     * Written as id, cover, name, count; CREATOR reads them back in this same order, so both must
     * change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeLong(coverId)
        dest.writeString(displayName)
        dest.writeLong(count)
    }

    companion object {
        const val ALBUM_ID_ALL = "-1"
        const val COLUMN_ID = "bucket_id"
        const val COLUMN_NAME = "bucket_display_name"
        const val COLUMN_COVER = "cover_id"
        const val COLUMN_COUNT = "count"

        /**
         * A null folder name becomes "".
         */
        @JvmStatic
        fun valueOf(cursor: Cursor) = Album(
            cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID)),
            cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_COVER)),
            cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)) ?: "",
            cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_COUNT))
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<Album> {
            override fun createFromParcel(source: Parcel) =
                Album(source.readString()!!, source.readLong(), source.readString()!!, source.readLong())

            override fun newArray(size: Int) = arrayOfNulls<Album>(size)
        }
    }
}
