/*
 * Opens the VIP join URL through the redirect service when the watched view is clicked. Clicks
 * that come within interval milliseconds of the last accepted one are ignored, and Checkable views
 * skip this time check. The last click time is stored per view through ClickUtil.
 */
package com.qihoo.mall.saves

import android.view.View
import android.widget.Checkable
import android.widget.RelativeLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IRedirect

class DebouncedClickListener(private val view: View, private val interval: Long, private val activity : VipSavesActivity) : View.OnClickListener {


    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        val lastClickTime = ClickUtil.getLastClickTime(view)
        if (currentTime - lastClickTime > interval || view is Checkable) {
            ClickUtil.setLastClickTime(view, currentTime)
            view as RelativeLayout
            ARouter.getInstance().navigation(IRedirect::class.java).navigate(activity, SavesUrls.INSTANCE.vipJoin)
        }
    }
}
