/*
 * onCreate(activity, callbacks) must come before load, which otherwise does nothing.
 * onCreate(bundle) and onSaveInstanceState carry the shown album's position across recreation.
 * onDestroy drops the callbacks, so a late result is closed instead of delivered.
 */
package com.qihoo.mall.mnemosyne.model

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.qihoo.mall.mnemosyne.entity.Album

/**
 * Loads the albums (the folders holding the images, after one of all images) off the main thread
 * and hands their cursor to its [AlbumCollectionCallbacks]; keeps which album is shown.
 */
class AlbumCollection {
    private var context: Context? = null
    private var callbacks: AlbumCollectionCallbacks? = null
    private var currentSelection = 0

    interface AlbumCollectionCallbacks {
        fun onAlbumsLoaded(cursor: Cursor)
    }

    fun onCreate(activity: FragmentActivity, callbacks: AlbumCollectionCallbacks) {
        // The application context is kept so the worker thread does not hold the activity.
        context = activity.applicationContext
        this.callbacks = callbacks
    }

    fun onCreate(savedInstanceState: Bundle?) {
        // With no saved state the position is 0, the all-images row.
        currentSelection = savedInstanceState?.getInt(STATE_CURRENT_SELECTION) ?: 0
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(STATE_CURRENT_SELECTION, currentSelection)
    }

    fun onDestroy() {
        callbacks = null
    }

    fun load() {
        val context = context ?: return
        Thread {
            val albums = albums(context)
            // Runs on the main thread; once onDestroy has cleared the callbacks, the cursor has no
            // owner and is closed here.
            Handler(Looper.getMainLooper()).post { callbacks?.onAlbumsLoaded(albums) ?: albums.close() }
        }.start()
    }

    fun currentSelection() = currentSelection

    fun setCurrentSelection(position: Int) {
        currentSelection = position
    }

    /** One row an album: all images first, then each folder in the order of its newest image. */
    private fun albums(context: Context): Cursor {
        val ids = LinkedHashMap<String, Array<Any?>>()
        var total = 0L
        var cover = 0L
        MediaLoader.query(context, null)?.use {
            while (it.moveToNext()) {
                val id = it.getLong(it.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                val bucket = it.getString(it.getColumnIndexOrThrow(Album.COLUMN_ID)) ?: ""
                val name = it.getString(it.getColumnIndexOrThrow(Album.COLUMN_NAME))
                // The query gives newest first, so the first image becomes the cover of all
                // images.
                if (total++ == 0L) cover = id
                // A folder's row is made at its first, newest image, which becomes its cover; the
                // LinkedHashMap keeps folders in first-seen order. Example: images A (folder X), B
                // (Y), C (X) give rows all(cover A, 3), X(cover A, 2), Y(cover B, 1).
                val row = ids.getOrPut(bucket) { arrayOf(0L, bucket, name, id, 0L) }
                row[4] = (row[4] as Long) + 1
            }
        }
        val columns = arrayOf(MediaStore.MediaColumns._ID, Album.COLUMN_ID, Album.COLUMN_NAME, Album.COLUMN_COVER, Album.COLUMN_COUNT)
        val cursor = MatrixCursor(columns)
        cursor.addRow(arrayOf<Any?>(0L, Album.ALBUM_ID_ALL, "", cover, total))
        // Folder rows get ids 1, 2, and so on, after the all-images row's 0.
        ids.values.forEachIndexed { index, row -> cursor.addRow(row.also { it[0] = index + 1L }) }
        return cursor
    }

    companion object {
        private const val STATE_CURRENT_SELECTION = "state_current_selection"
    }
}
