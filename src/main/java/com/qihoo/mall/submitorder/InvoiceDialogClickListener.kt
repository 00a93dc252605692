/*
 * Debounces clicks and, when one passes, opens an InvoiceDialog with the activity's invoice entity
 * and invoice list.
 */
package com.qihoo.mall.submitorder

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.submitorder.dialog.invoice.InvoiceDialog

class InvoiceDialogClickListener(private val clickView: View,
                                 private val interval: Long,
		                         private val activity: SubmitOrderActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val clickTime = System.currentTimeMillis()
        // Checkable views bypass the interval.
        if (clickTime - ClickUtil.getLastClickTime(clickView) > interval || clickView is Checkable) {
		
            ClickUtil.setLastClickTime(clickView, clickTime)
		
            clickView as LinearLayout
            // If getInvoiceEntity() returns null, no dialog opens, yet the click time is already
            // stored, so further clicks within interval stay ignored.
            activity.getInvoiceEntity()?.run {
		        InvoiceDialog(
					activity,
					activity.refreshActionBar(),
					this,
					activity.getInvoiceList()
				).show()
            }
		
        }
    }
}
