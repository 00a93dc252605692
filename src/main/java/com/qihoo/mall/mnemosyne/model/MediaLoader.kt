/*
 * initLoader must come first. load then runs query on a new thread and posts the result to the
 * main thread, where the newest cursor is kept and passed on. A generation counter lets only the
 * latest load deliver, and none at all after reset().
 */
package com.qihoo.mall.mnemosyne.model

import android.content.Context
import android.database.Cursor
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.qihoo.mall.mnemosyne.entity.Album
import com.qihoo.mall.mnemosyne.entity.SelectionSpec

/**
 * Loads the images of an album from the device's MediaStore, newest first, off the main thread, and
 * hands the cursor to its [Callbacks] on the main thread. The host's end resets it.
 */
class MediaLoader {
    private var context: Context? = null
    private var callbacks: Callbacks? = null
    private var cursor: Cursor? = null
    /**
     * Raised by every load and by reset; a posted result whose token no longer matches is closed
     * unused. Example: load(A) takes 1 and load(B) takes 2, so A's cursor arriving later is
     * closed.
     */
    private var generation = 0

    interface Callbacks {
        fun onCursorLoaded(cursor: Cursor?)

        fun onLoaderReset()
    }

    fun initLoader(activity: FragmentActivity, callbacks: Callbacks) {
        context = activity.applicationContext
        this.callbacks = callbacks
        // On the host's destroy the callbacks hear onLoaderReset; closing the cursor is left to
        // reset.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) this.callbacks?.onLoaderReset()
        })
    }

    fun load(album: Album?) {
        val context = context ?: return
        val token = ++generation
        Thread {
            val loaded = query(context, album)
            main.post {
                if (token != generation) {
                    loaded?.close()
                    return@post
                }
                // The previous cursor is closed before the new one is handed over, so callbacks
                // must stop using the old one.
                cursor?.close()
                cursor = loaded
                callbacks?.onCursorLoaded(loaded)
            }
        }.start()
    }

    fun reset() {
        generation++
        callbacks = null
        cursor?.close()
        cursor = null
    }

    companion object {
        private val main = Handler(Looper.getMainLooper())

        /** The spec's kinds of image in [album] (all of them when it is null or the all-images album). */
        @JvmStatic
        fun query(context: Context, album: Album?): Cursor? {
            // One ? per mime type: for JPEG and PNG the selection is mime_type IN (?,?) with args
            // image/jpeg, image/png.
            val types = SelectionSpec.getInstance().mimeTypeSet.map { it.toString() }
            var selection = MediaStore.MediaColumns.MIME_TYPE + " IN (" + types.joinToString(",") { "?" } + ")"
            var args = types
            if (album != null && !album.isAll()) {
                // The bucket test comes first in the text, so the album id goes first in the args
                // to match the placeholders' order.
                selection = "${MediaStore.Images.ImageColumns.BUCKET_ID}=? AND $selection"
                args = listOf(album.id) + types
            }
            // The bucket id and name are in the projection because AlbumCollection groups folders
            // by these same columns.
            return context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(
                    MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
                ),
                selection, args.toTypedArray(), MediaStore.MediaColumns.DATE_MODIFIED + " DESC"
            )
        }
    }
}
