/*
 * Debounced click handler that opens the /discussion/list route and passes the activity's
 * productId as the product_id string extra.
 */
package com.qihoo.mall.product

import android.view.View
import android.widget.Checkable
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil

class DiscussionListClickListener internal constructor(private val target: View, private val interval: Long, private val activity: ProductActivity) :
        View.OnClickListener {

    override fun onClick(v: View) {
        val current = System.currentTimeMillis()
        // Example: with interval 500 and a stored time of 1000, a tap at 1400 gives 400, which is
        // not above 500, so it is ignored; a tap at 1501 goes through.
        if (current - ClickUtil.getLastClickTime(target) > interval || target is Checkable) {
            ClickUtil.setLastClickTime(target, current)
            ARouter.getInstance().build("/discussion/list")
                    .withString("product_id", activity.productId)
                    .navigation(activity)
        }
    }

}
