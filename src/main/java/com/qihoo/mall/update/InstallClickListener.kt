/*
 * Starts installing the given APK file through UpdateFileHelper, using the fragment's context.
 * Clicks on the target that come within interval milliseconds of its last recorded click are
 * ignored, unless the target is Checkable.
 */
package com.qihoo.mall.update

import android.view.View
import android.widget.Checkable
import com.qihoo.frame.utils.util.ClickUtil.getLastClickTime
import com.qihoo.frame.utils.util.ClickUtil.setLastClickTime
import com.qihoo.mall.update.util.UpdateFileHelper
import java.io.File

class InstallClickListener(private val target: View, private val interval: Long, private val fragment: UpdateDialogFragment, private val file: File) : View.OnClickListener {
    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        // Repeated clicks within the interval are ignored
        if (now - getLastClickTime(target) > interval || target is Checkable) {
            setLastClickTime(target, now)
            // The click time is stored before installing, so a second tap during a slow install
            // launch is still filtered. The `!!` throws if the fragment is detached.
            UpdateFileHelper.startInstall(fragment.context!!, file)
        }
    }

}
