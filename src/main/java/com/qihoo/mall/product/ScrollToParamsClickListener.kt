/*
 * Debounced click handler that records the detail_tab3 page-end statistic and then scrolls the
 * product scroll view so the params area sits just below the action bar.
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

class ScrollToParamsClickListener internal constructor(private val target: View, private val interval: Long, private val activity: ProductActivity) :
        View.OnClickListener {

    override fun onClick(v: View) {
        val current = System.currentTimeMillis()
        if (current - ClickUtil.getLastClickTime(target) > interval || target is Checkable) {
            ClickUtil.setLastClickTime(target, current)
            ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(activity, "detail_tab3")
            val scrollView = activity.findViewById<ListenableScrollView>(R.id.productScrollView)
            val paramsArea = activity.findViewById<LinearLayout>(R.id.productParamsArea)
            // Example: y 2400.4 rounds to 2400, and with a bar height of 150 the view scrolls to
            // 2250. Since y is measured from the area's parent, the offset is right only if that
            // parent begins at the top of the scrolled content.
            scrollView.scrollTo(0, paramsArea.y.roundToInt() - activity.getActionBarHeight())
        }
    }

}
