/*
 * Debounced click handler that records the detail_receive_coupons page-end statistic and then
 * opens a TakeCouponDialog for this product with the coupons-info URL.
 */
package com.qihoo.mall.product

import android.view.View
import android.widget.Checkable
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.takecoupon.TakeCouponDialog

class TakeCouponClickListener internal constructor(private val target: View, private val interval: Long, private val activity: ProductActivity) :
        View.OnClickListener {

    override fun onClick(v: View) {
        val current = System.currentTimeMillis()
        if (current - ClickUtil.getLastClickTime(target) > interval || target is Checkable) {
            ClickUtil.setLastClickTime(target, current)
            ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(activity, "detail_receive_coupons")
            // A null productId is sent as an empty string, so the dialog always gets a non-null
            // id. The itemId literal is passed unchanged as the dialog's second argument.
            val albumDialog = TakeCouponDialog(activity, "itemId", activity.productId ?: "", ProductUrls.getCouponsInfoUrl())
            albumDialog.show()
        }
    }

}
