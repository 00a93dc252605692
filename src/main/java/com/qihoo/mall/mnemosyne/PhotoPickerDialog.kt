/*
 * The Builder gathers an optional title resource and the two choice listeners; show() builds a
 * dialog around that builder and shows it, and onCreate reads the builder to fill the layout.
 */
package com.qihoo.mall.mnemosyne

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

/**
 * Asks where a photo comes from: the camera or the gallery. Each choice closes the dialog and runs
 * its listener.
 */
class PhotoPickerDialog private constructor(context: Context, private val builder: Builder) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mnemosyne_photo_picker_dialog)
        // Without setTitle, the layout's own title text stays.
        builder.title?.let { findViewById<TextView>(R.id.tvTitle).setText(it) }
        // The dialog is dismissed before the listener runs, so the listener runs with the dialog
        // already closing.
        findViewById<View>(R.id.tvCamera).setOnClickListener { dismiss(); builder.cameraListener?.onClick(it) }
        findViewById<View>(R.id.tvGallery).setOnClickListener { dismiss(); builder.galleryListener?.onClick(it) }
        // Cancel only closes the dialog; no listener runs.
        findViewById<View>(R.id.tvCancel).setOnClickListener { dismiss() }
    }

    class Builder(private val context: Context) {
        internal var title: Int? = null
        internal var cameraListener: View.OnClickListener? = null
        internal var galleryListener: View.OnClickListener? = null

        fun setTitle(title: Int) = apply { this.title = title }

        fun setOnCameraClickListener(listener: View.OnClickListener) = apply { cameraListener = listener }

        fun setOnGalleryClickListener(listener: View.OnClickListener) = apply { galleryListener = listener }

        /**
         * Each call makes and shows a new dialog, so one builder can show it again.
         */
        fun show() = PhotoPickerDialog(context, this).also { it.show() }
    }
}
