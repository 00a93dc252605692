/*
 * Debounced click handler that records the detail_tab4 page-end statistic and then scrolls the
 * product scroll view so the discussions area sits just below the action bar.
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

class ScrollToDiscussionsClickListener internal constructor(private val target: View, private val interval: Long, private val activity: ProductActivity) :
        View.OnClickListener {

    override fun onClick(v: View) {
        val current = System.currentTimeMillis()
        if (current - ClickUtil.getLastClickTime(target) > interval || target is Checkable) {
            ClickUtil.setLastClickTime(target, current)
            ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(activity, "detail_tab4")
            val scrollView = activity.findViewById<ListenableScrollView>(R.id.productScrollView)
            val discussionsArea = activity.findViewById<LinearLayout>(R.id.productDiscussionsArea)
            // The scroll offset is the area's y, rounded, minus the action-bar height: y 1230.6
            // with a bar of 150 gives 1231 − 150 = 1081. y is relative to the area's parent, so
            // this matches the content position only when that parent starts at the top of the
            // scroll content.
            scrollView.scrollTo(0, discussionsArea.y.roundToInt() - activity.getActionBarHeight())
        }
    }

}
