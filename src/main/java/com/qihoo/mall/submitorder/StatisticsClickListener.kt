/*
 * Debounces clicks on a TextView clickView, then reports the end of page "submit_order_sure" to
 * ARouter's IStatistics service and calls activity.onSubmitClickOf().
 */
package com.qihoo.mall.submitorder

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IStatistics

class StatisticsClickListener(private val clickView: View,
                              private val interval: Long,
		                      private val activity: SubmitOrderActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val clickTime = System.currentTimeMillis()
        if (clickTime - ClickUtil.getLastClickTime(clickView) > interval || clickView is Checkable) {
		
            ClickUtil.setLastClickTime(clickView, clickTime)
		
            clickView as TextView
		    // The statistics call comes first, so it is made on every passing click before
		    // onSubmitClickOf() runs.
		    ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(activity, "submit_order_sure")
            activity.onSubmitClickOf()
		
        }
    }
}
