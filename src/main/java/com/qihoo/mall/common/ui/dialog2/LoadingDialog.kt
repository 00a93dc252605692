package com.qihoo.mall.common.ui.dialog2

import android.app.Dialog
import android.content.Context
import android.os.Bundle

class LoadingDialog(context: Context) : Dialog(context, R.style.common_loading_bar_dialog_style) {
    companion object {
        /**
         * Keeps one dialog per Context. An entry stays until a dismissal actually closes the
         * dialog.
         */
        private val instances = HashMap<Context, LoadingDialog>()

        fun showFor(context: Context) {
            val dialog = instances[context] ?: LoadingDialog(context).also { instances[context] = it }
            dialog.show()
        }

        fun dismissFor(context: Context, dismissWhenDone: Boolean = false) {
            instances[context]?.let {
                // When the dialog closes, its entry is dropped, so the next showFor builds a new
                // dialog.
                if (it.dismissWhenDone( dismissWhenDone)) {
                    instances.remove(context)
                }
            }
        }
    }

    // Number of pending show() calls; the dialog closes when it drops to zero
    private var showCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_loading_bar)
    }

    // The back key does not close the loading dialog
    override fun onBackPressed() {
    }

    override fun show() {
        // Only the first pending call shows the window. Later calls just add to the count.
        if (showCount == 0) {
            super.show()
        }
        showCount++
    }

    /**
     * Each call undoes one show(). rightAway closes the dialog even when other calls are still
     * pending. Returns true only when it closed.
     */
    fun dismissWhenDone(rightAway: Boolean): Boolean {
        showCount--
        if (showCount == 0 || rightAway) {
            dismiss()
            return true
        }
        return false
    }
}
