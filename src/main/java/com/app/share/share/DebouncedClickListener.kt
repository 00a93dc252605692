/*
 * Dismisses a ShareDialog on click, dropping clicks that arrive within the interval of the last
 * accepted one, as recorded per view by ClickUtil.
 */
package com.app.share.share

import android.view.View
import android.widget.Checkable
import com.qihoo.frame.utils.util.ClickUtil

class DebouncedClickListener(
    private val target: View,
    private val intervalMillis: Long,
    private val dialog: ShareDialog,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val now = System.currentTimeMillis()
        val last = ClickUtil.getLastClickTime(target)
        // Checkable targets skip the interval check, so last 1000, now 1500, interval 800 ignores
        // a plain view (500 ≤ 800) but still dismisses for a Checkable one.
        if (now - last > intervalMillis || target is Checkable) {
            ClickUtil.setLastClickTime(target, now)
            dialog.dismiss()
        }
    }
}
