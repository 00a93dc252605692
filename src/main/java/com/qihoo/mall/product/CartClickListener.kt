/*
 * Throttled cart-entry handler. An accepted click goes through ActionChain.execute with a block
 * that ends the "detail_cart" statistics page and then routes to the trolley screen through
 * ARouter.
 */
package com.qihoo.mall.product

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.j.ActionChain
import com.qihoo.mall.common.iService.IStatistics

class CartClickListener(private val v:View,private val threshold:Long,private val activity: ProductActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val timeNow = System.currentTimeMillis()
        // The time is stored only when a click is accepted, so rapid rejected taps never extend
        // the waiting window.
        if (timeNow - ClickUtil.getLastClickTime(this.v) > threshold || this.v is Checkable) {
            ClickUtil.setLastClickTime(this.v, timeNow)
            // The cast fails with ClassCastException unless the view is a LinearLayout.
            onCartClick(this.v as LinearLayout)
        }
    }

    private fun onCartClick(v: LinearLayout) {
        ActionChain.execute(activity, {
            // The statistics service is looked up through ARouter on each accepted click, before
            // navigation starts.
            ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(activity, "detail_cart")
            ARouter.getInstance().build("/trolley/trolleyActivity").navigation(activity)
        })
    }
}
