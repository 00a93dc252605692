/*
 * Debounces clicks on clickView and, when one passes, opens a CouponDialog built from the
 * activity's product, current coupon and coupon list.
 */
package com.qihoo.mall.submitorder

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.submitorder.dialog.coupon.CouponDialog

class CouponDialogClickListener(private val clickView: View,
                                private val interval: Long,
                                private val activity: SubmitOrderActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val clickTime = System.currentTimeMillis()
        // Passes if more than interval ms have gone by since clickView's stored time (interval
        // 500: a click 400 ms later is ignored, one 501 ms later runs); Checkable views always
        // pass.
        if (clickTime - ClickUtil.getLastClickTime(clickView) > interval || clickView is Checkable) {
		
            ClickUtil.setLastClickTime(clickView, clickTime)
		
            clickView as LinearLayout
		    CouponDialog(
				activity,
				activity.refreshActionBar(),
				activity.product,
				activity.getCurrentCoupon(),
				activity.getCoupons()
			).show()
		
        }
    }
}
