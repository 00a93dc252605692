/*
 * Throttled click handler whose only action is asking ProductActivity to start group creation. It
 * reads and writes the last-click time that ClickUtil keeps for the constructor view.
 */
package com.qihoo.mall.product

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import com.qihoo.frame.utils.util.ClickUtil

class ActionClickListener(private val v: View, private val threshold: Long, private val activity: ProductActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // 按钮控制，防止手速太快造成重复提交
        val timeNow = System.currentTimeMillis()
        // The check uses the constructor view, not the clicked argument. With threshold 500 and a
        // last click at 1000, a click at 1400 is dropped and one at 1600 passes. Checkable views
        // skip the time check.
        if (timeNow - ClickUtil.getLastClickTime(this.v) > threshold || this.v is Checkable) {
            ClickUtil.setLastClickTime(this.v, timeNow)
            // The cast throws ClassCastException unless the view is a LinearLayout.
            onAction(this.v as LinearLayout)
        }
    }

    private fun onAction(view: LinearLayout) {
        activity.triggerCreateGroup()
    }
}
