/*
 * Dialog button listener that does nothing, used for the delete dialog's cancel button.
 */
package com.qihoo.mall.favorite

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
