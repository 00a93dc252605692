/*
 * Opens the product page for one SubItem when its row is tapped. Taps that come too soon after the
 * last one recorded for the same view are dropped, and navigation uses the adapter's context.
 */
package com.qihoo.mall.order.adapter

import android.view.View
import android.widget.Checkable

import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.order.entity.SubItem

class ProductClickListener(
    private val clickView: View,
    private val minInterval: Long,
    private val adapter: OrderDetailProductAdapter,
    private val subItem: SubItem)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        // ignore repeated clicks within minInterval, except on checkable views
        val currentTimeMillis: Long = System.currentTimeMillis()
        // Example with minInterval 800: a last click at 1000 and a tap at 1500 differ by 500,
        // which is not above 800, so the tap is ignored. A tap at 1900 goes through.
        val isClickable =
            currentTimeMillis - (ClickUtil.getLastClickTime(clickView)) > minInterval
        if (isClickable || clickView is Checkable) {
            // The time is stored before navigating, so the next tap is measured from this accepted
            // one.
            ClickUtil.setLastClickTime(clickView, currentTimeMillis)
            ARouter.getInstance().build("/product/product")
                .withString("id", subItem.itemId)
                .navigation(OrderDetailProductAdapter.contextOf(adapter))
        }
    }
}
