/*
 * Accepts a click only if more than interval ms have passed since the last accepted one for that
 * view; with 800, clicks at 1000 and 1900 ms pass but one at 1500 does not. Checkable views always
 * pass. Each accepted click shows the loading dialog and sends all rows to the presenter.
 */
package com.qihoo.mall.discussions.edit

import android.view.View
import android.widget.Checkable
import android.widget.TextView

import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.ui.dialog2.LoadingDialog

class ThrottledClickListener(
    private val view: View,
    private val interval: Long,
    private val activity: DiscussionsEditorActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val current = System.currentTimeMillis()
        if (current - ClickUtil.getLastClickTime(view) > interval || view is Checkable) {
            ClickUtil.setLastClickTime(view, current)
            val textView = view as TextView
            LoadingDialog.showFor(activity)
            activity.presenter.showDiscussions(activity.adapter.getItems())
        }
    }
}
