package com.qihoo.mall.mnemosyne.ui.adapter

import com.qihoo.mall.mnemosyne.entity.Album
import com.qihoo.mall.mnemosyne.entity.Item

/**
 * What the album grid tells the picker screen that hosts it.
 */
interface SelectionCallbacks {
    /** The picked media changed. */
    interface Selection {
        fun onSelectionChanged()
    }

    /** A medium of the grid was tapped to be seen. */
    interface Preview {
        fun onMediaClick(album: Album?, item: Item, position: Int)
    }

    /** The capture cell was tapped ([requestCameraPermission]); the picker ends ([resetSelection]). */
    interface Sure {
        fun requestCameraPermission()

        fun resetSelection()
    }
}
