/*
 * Throttled handler for the customer-service entry that shows a confirm dialog and, through the
 * dialog's callback, asks ProductActivity to request call permission.
 */
package com.qihoo.mall.product

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.ui.dialog.CommonAlertDialog

class CustomServiceClickListener(private val v: View, private val threshold: Long, private val activity: ProductActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val timeNow = System.currentTimeMillis()
        // Uses the same throttle as the other product listeners: Checkable views always pass, and
        // any other view needs more than threshold milliseconds since the last accepted click.
        if (timeNow - ClickUtil.getLastClickTime(this.v) > threshold || this.v is Checkable) {
            ClickUtil.setLastClickTime(this.v, timeNow)
            onCustomServiceClick(this.v as LinearLayout)
        }
    }

    private fun onCustomServiceClick(
        view: LinearLayout
    ) {
        // Title and message come from string resources. The first callback is null and the second
        // calls triggerCallPermission, so the permission request starts from the dialog, not
        // directly from the click.
        CommonAlertDialog(activity)
            .setTitle(R.string.product_call_the_custom_service, 0)
            .setMessage(R.string.custom_service_number, 1)
            .setLeftButton(R.string.no)
            .setRightButton(R.string.yes)
            .setCallbacks(null, { activity.triggerCallPermission() })
            .show()
    }
}
