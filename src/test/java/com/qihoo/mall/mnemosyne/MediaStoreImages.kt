/*
 * Backs MediaStore image queries in Robolectric tests with an in-memory SQLite table. install
 * registers the provider under the authority used by MediaStore's image uris. put writes a small
 * JPEG to the app's files folder and inserts its row through the content resolver, giving each
 * later row a larger date_modified.
 */
package com.qihoo.mall.mnemosyne

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The device's MediaStore for a test: Robolectric has none, so its images table is kept here in
 * SQLite under the authority "media".
 */
class MediaStoreImages : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // Called with only a null cursor factory, create returns a memory-backed database, so
        // every provider instance starts with an empty table.
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT, date_modified INTEGER)")
        return true
    }

    /**
     * A uri ending in a number reads that one row by _id and ignores the selection, args and sort.
     * The images uri itself ends in "media", which toLongOrNull turns to null, so it takes the
     * full query.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        uri.lastPathSegment?.toLongOrNull()?.let { db.query("images", projection, "_id=$it", null, null, null, null) }
            ?: db.query("images", projection, selection, args, null, null, sort)

    /**
     * The new row id, 1 for the first put, is appended to the uri, so the uri put returns resolves
     * through the _id branch of query.
     */
    override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, db.insert("images", null, values))

    override fun getType(uri: Uri): String? = null

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        fun install() {
            Robolectric.setupContentProvider(MediaStoreImages::class.java, "media")
        }

        /** A photo of the folder [bucket], newer than those put before it: its uri and file. */
        fun put(name: String, bucket: String = "Camera"): Pair<Uri, String> {
            val app = RuntimeEnvironment.getApplication()
            val file = File(app.filesDir, "$name.jpg")
            file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DATA, file.path)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                // Folders are told apart only by name: a and c both default to Camera, so they
                // share one bucket_id.
                put("bucket_id", bucket.hashCode().toString())
                put("bucket_display_name", bucket)
                // System.nanoTime only grows during a run, so each put sorts as newer than every
                // earlier one.
                put(MediaStore.MediaColumns.DATE_MODIFIED, System.nanoTime())
            }
            return app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!! to file.path
        }
    }
}
