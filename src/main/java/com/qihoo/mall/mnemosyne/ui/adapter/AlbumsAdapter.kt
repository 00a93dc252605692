/*
 * Fills each dropdown row from one album row of the cursor. Album.valueOf reads the row, the album
 * supplies the name, Album.COLUMN_COUNT supplies the count, and the spec's image engine loads the
 * cover.
 */
package com.qihoo.mall.mnemosyne.ui.adapter

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.TextView
import com.qihoo.mall.mnemosyne.R
import com.qihoo.mall.mnemosyne.entity.Album
import com.qihoo.mall.mnemosyne.entity.SelectionSpec

/**
 * The rows of the album dropdown: cover, name and number of images.
 */
class AlbumsAdapter(context: Context, cursor: Cursor?, autoRequery: Boolean) : CursorAdapter(context, cursor, autoRequery) {

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View =
        LayoutInflater.from(context).inflate(R.layout.mnemosyne_album_item, parent, false)

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        val album = Album.valueOf(cursor)
        view.findViewById<TextView>(R.id.tvAlbumName).text = album.getDisplayName(context)
        // getColumnIndexOrThrow throws when the cursor lacks the count column, so every cursor
        // given here must carry it.
        view.findViewById<TextView>(R.id.tvAlbumCount).text = cursor.getLong(cursor.getColumnIndexOrThrow(Album.COLUMN_COUNT)).toString()
        SelectionSpec.getInstance().imageEngine.loadThumbnail(
            context, R.drawable.mnemosyne_placeholder, R.drawable.mnemosyne_placeholder,
            view.findViewById<ImageView>(R.id.ivAlbumCover),
            ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.coverId)
        )
    }
}
