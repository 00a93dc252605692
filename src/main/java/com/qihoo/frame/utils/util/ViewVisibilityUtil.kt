/*
 * Shows targetView when any child of parentView is not GONE, and sets it to GONE otherwise; a null
 * parent or target does nothing.
 */
package com.qihoo.frame.utils.util

import android.view.View
import android.view.ViewGroup

object ViewVisibilityUtil {
    fun updateVisibility(parentView: ViewGroup?, targetView: View?) {
        if (parentView == null || targetView == null) {
            return
        }
        var visible = false
        val childCount: Int = parentView.getChildCount()
        for (i in 0 until childCount) {
            // INVISIBLE children still count as visible; a parent with no children leaves visible
            // false, so the target becomes GONE.
            if (parentView.getChildAt(i).getVisibility() == View.VISIBLE
                || parentView.getChildAt(i).getVisibility() == View.INVISIBLE
            ) {
                visible = true
                break
            }
        }
        if (visible) {
            targetView.setVisibility(View.VISIBLE)
        } else {
            targetView.setVisibility(View.GONE)
        }
    }
}
