/*
 * Throttled handler for the top tab that records the "detail_tab1" statistics page end and scrolls
 * the product scroll view back to its top.
 */
package com.qihoo.mall.product

import android.view.View
import android.widget.Checkable
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.uikit.widget.scrollview.ListenableScrollView

class TabTopClickListener(private val view:View,private val threshold:Long,private val activity:ProductActivity):
    View.OnClickListener {
    override fun onClick(v: View?) {
        val timeNow = System.currentTimeMillis()
        // A Checkable view passes every click; otherwise at least threshold plus one milliseconds
        // must pass since the last accepted click.
        if (timeNow - ClickUtil.getLastClickTime(view) > threshold || view is Checkable) {
            ClickUtil.setLastClickTime(view, timeNow)

            // Throws ClassCastException unless the view is a ProductTab.
            val v1 = view as ProductTab
            onTabClick()
        }
    }

    private fun onTabClick() {
        with(ARouter.getInstance().navigation(IStatistics::class.java)){
            onPageEnd(activity, "detail_tab1")
        }
        (activity.findViewCached(R.id.productScrollView) as ListenableScrollView).scrollTo(0, 0)
    }
}
