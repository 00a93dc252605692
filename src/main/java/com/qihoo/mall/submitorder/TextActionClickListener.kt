/*
 * Debounces clicks on a TextView clickView and opens the activity's address picker when one
 * passes.
 */
package com.qihoo.mall.submitorder

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.qihoo.frame.utils.util.ClickUtil

class TextActionClickListener(private val clickView: View,
                              private val interval: Long,
		                      private val activity: SubmitOrderActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val clickTime = System.currentTimeMillis()
        if (clickTime - ClickUtil.getLastClickTime(clickView) > interval || clickView is Checkable) {
		
            // Stored before acting, so a second tap within interval ms is dropped; Checkable views
            // are never dropped.
            ClickUtil.setLastClickTime(clickView, clickTime)
		
            clickView as TextView
		    activity.openAddressPicker()
		
        }
    }
}
