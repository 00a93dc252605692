/*
 * Shows a full-screen dialog with one image loaded from a URL and a close button that appears
 * after a delay. Tapping the image runs the caller's callback, and tapping close dismisses the
 * dialog. Both taps go through nested listeners that drop repeats within 800 ms, using last-click
 * times that ClickUtil keeps for each view.
 */
package com.qihoo.mall.dialog.image

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.app.thirdparty.glide.ScaleHeightBitmapTarget
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.dialog.R

class ImageDialog(
        context: Context,
        private val imageUrl: String
) : Dialog(context, R.style.dialog_type_image) {

    /**
     * Run on an accepted tap of the image; while null, image taps do nothing.
     */
    var callback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_type_image)
        // Loads the URL as a bitmap and caches only the fetched source data on disk. The
        // placeholder shows while loading and the error image shows on failure.
        Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.multi_status_loading)
                .error(R.drawable.default_loading_product_image_error)
                .into(ScaleHeightBitmapTarget(findViewById<ImageView>(R.id.image)))
        findViewById<ImageView>(R.id.image).let {
            it.setOnClickListener(DebouncedClickListener(
                    it, 800, this
            ))
        }
        // The close button is set visible one second after the dialog is created.
        findViewById<ImageView>(R.id.close).postDelayed({
            findViewById<ImageView>(R.id.close).visibility = View.VISIBLE
        }, 1000)
        findViewById<ImageView>(R.id.close).let {
            it.setOnClickListener(CloseClickListener(
                    it, 800, this
            ))
        }
    }

    override fun onStart() {
        super.onStart()
        // Edits the window's existing attribute object in place so the dialog is centred and fills
        // the screen.
        window?.attributes?.apply {
            gravity = Gravity.CENTER
            width = ConstraintLayout.LayoutParams.MATCH_PARENT
            height = ConstraintLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun dismiss() {
        // The background view is set to the transparent color before the dialog is dismissed.
        findViewById<ConstraintLayout>(R.id.background).run {
            setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        }
        super.dismiss()
    }

    // Runs the dialog's callback, ignoring clicks repeated within the interval.
    class DebouncedClickListener(
            private val target: View
            , private val interval: Long
            , private val dialog: ImageDialog
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            // With interval 800, if the last recorded click was at 1000 ms, a click at 1500 ms
            // gives 500 and is dropped. A click at 1900 ms passes and becomes the new last time. A
            // Checkable target is never debounced.
            if (currentTimeMillis - ClickUtil.getLastClickTime(target) > interval || target is Checkable) {
                ClickUtil.setLastClickTime(target, currentTimeMillis)
                dialog.callback?.invoke()
            }
        }

    }

    // Dismisses the dialog, ignoring clicks repeated within the interval.
    class CloseClickListener(
            private val target: View
            , private val interval: Long
            , private val dialog: ImageDialog
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtil.getLastClickTime(target) > interval || target is Checkable) {
                ClickUtil.setLastClickTime(target, currentTimeMillis)
                dialog.dismiss()
            }
        }

    }

}
