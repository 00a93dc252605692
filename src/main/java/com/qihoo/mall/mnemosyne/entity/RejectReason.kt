package com.qihoo.mall.mnemosyne.entity

import android.content.Context
import android.widget.Toast

/**
 * Why an item can't be selected.
 */
class RejectReason(val message: String) {
    companion object {
        /** Shows the reason, if any, as a toast. */
        @JvmStatic
        fun show(context: Context, reason: RejectReason?) {
            reason ?: return
            Toast.makeText(context, reason.message, Toast.LENGTH_SHORT).show()
        }
    }
}
