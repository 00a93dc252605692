/*
 * Debounced click handler that records the detail_tab4 page-end statistic and then scrolls the
 * product scroll view so the Q&A area sits just below the action bar.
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

class ScrollToQaClickListener internal constructor(private val target: View, private val interval: Long, private val activity: ProductActivity) :
        View.OnClickListener {

    override fun onClick(v: View) {
        val current = System.currentTimeMillis()
        if (current - ClickUtil.getLastClickTime(target) > interval || target is Checkable) {
            ClickUtil.setLastClickTime(target, current)
            ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(activity, "detail_tab4")
            val scrollView = activity.findViewById<ListenableScrollView>(R.id.productScrollView)
            val qaArea = activity.findViewById<LinearLayout>(R.id.productQAsArea)
            // Example: y 1800.5 rounds to 1801 (roundToInt rounds halves up), and a bar height of
            // 150 gives 1651. The y value is relative to the area's parent, not to the scroll
            // content.
            scrollView.scrollTo(0, qaArea.y.roundToInt() - activity.getActionBarHeight())
        }
    }

}
