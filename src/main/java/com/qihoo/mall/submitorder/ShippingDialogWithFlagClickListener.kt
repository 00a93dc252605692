/*
 * Debounces clicks and opens a SelectShippingDialog with the first product id, a copy of the
 * current shipping info and true as a fourth argument; the choice returns to the activity.
 */
package com.qihoo.mall.submitorder

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.submitorder.dialog.shipping.SelectShippingDialog

class ShippingDialogWithFlagClickListener(private val clickView: View,
                                          private val interval: Long,
                                          private val activity: SubmitOrderActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val clickTime = System.currentTimeMillis()
        if (clickTime - ClickUtil.getLastClickTime(clickView) > interval || clickView is Checkable) {
		
            ClickUtil.setLastClickTime(clickView, clickTime)
		
            clickView as LinearLayout
		    SelectShippingDialog(
				activity,
				activity.getFirstProductId(),
				activity.getCurrentShippingInfo().copy(),
				true
			).setOnShippingInfoListener {
				// The chosen info is copied into the activity, then refreshShippingOf() runs; both
				// happen only when the dialog calls this listener.
				activity.setCurrentShippingInfo(it.copy())
				activity.refreshShippingOf()
            }.show()
		
        }
    }
}
