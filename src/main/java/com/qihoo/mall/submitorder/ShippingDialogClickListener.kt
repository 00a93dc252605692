/*
 * Debounces clicks and opens a SelectShippingDialog seeded with the first product id and a copy of
 * the current shipping info; the dialog's result flows back to the activity.
 */
package com.qihoo.mall.submitorder

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.submitorder.dialog.shipping.SelectShippingDialog

class ShippingDialogClickListener(private val clickView: View,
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
				activity.getCurrentShippingInfo().copy()
			).setOnShippingInfoListener {
				// The chosen info is stored as a copy before refreshShippingOf() runs, so the
				// refresh always comes after the update.
				activity.setCurrentShippingInfo(it.copy())
				activity.refreshShippingOf()
            }.show()
		
        }
    }
}
