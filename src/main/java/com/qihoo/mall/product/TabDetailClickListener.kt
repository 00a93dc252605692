/*
 * Throttled handler for the detail tab. It records the "detail_tab2" statistics page end, then
 * scrolls the product scroll view so the top of the detail area sits just under the action bar.
 */
package com.qihoo.mall.product

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.uikit.widget.scrollview.ListenableScrollView
import kotlin.math.roundToInt

class TabDetailClickListener(private val view:View,private val threshold:Long,private val activity:ProductActivity):
    View.OnClickListener {
    override fun onClick(v: View?) {
        val timeNow = System.currentTimeMillis()
        if (timeNow - ClickUtil.getLastClickTime(view) > threshold || view is Checkable) {
            ClickUtil.setLastClickTime(view, timeNow)

            // Throws ClassCastException unless the view is a ProductTab.
            val v2 = view as ProductTab
            onTabClick()
        }
    }

    private fun onTabClick() {
        with(ARouter.getInstance().navigation(IStatistics::class.java)){
            onPageEnd(activity, "detail_tab2")
        }
        val scrollView = activity.findViewCached(R.id.productScrollView) as ListenableScrollView
        val volumeView = activity.findViewCached(R.id.productDetailArea) as LinearLayout
        // The detail area's y is in its parent's coordinates and is rounded before the action bar
        // height is subtracted. For example, y 1530.6 with an action bar of 144 gives scrollTo(0,
        // 1387).
        scrollView.scrollTo(0, volumeView.y.roundToInt() - activity.getActionBarHeight())
    }
}
