package com.qihoo.mall.mnemosyne.entity

import android.content.pm.ActivityInfo
import com.qihoo.mall.mnemosyne.MimeType
import com.qihoo.mall.mnemosyne.callback.EmptyMarker
import com.qihoo.mall.mnemosyne.callback.ListCallback
import com.qihoo.mall.mnemosyne.engine.impl.DefaultImageEngine
import com.qihoo.mall.mnemosyne.loader.ImageLoader

/**
 * The settings of the picker being shown, set by [com.qihoo.mall.mnemosyne.PictureSelector]'s builder
 * and read by its screens. One at a time: each builder starts from a clean one.
 */
class SelectionSpec private constructor() {
    /** Set once a builder has opened the picker; a screen started without one ends at once. */
    var selectable = false
    var mimeTypeSet: Set<MimeType> = MimeType.ofImage()
    var showSingleMediaType = false
    var orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    var countable = false
    var maxSelectable = 1
    var captureEnabled = false
    var captureStrategy: CaptureStrategy? = null
    var imageEngine: ImageLoader = DefaultImageEngine()
    var defaultSelection: List<SelectedItem> = emptyList()
    /** Where the album grid's tap on a medium opens the preview; otherwise the tap selects it. */
    var showPreview = true
    var initialPosition = -1
    var showSelectedList = true
    var allowEmptyResult = false
    var spanCount = 3
    var listCallback: ListCallback? = null
    var emptyMarker: EmptyMarker? = null

    fun hasFixedOrientation() = orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    fun singleSelectionModeEnabled() = !countable && maxSelectable == 1

    companion object {
        private var instance = SelectionSpec()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getCleanInstance() = SelectionSpec().also { instance = it }
    }
}
