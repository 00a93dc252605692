/*
 * Debounces clicks on a TextView clickView and navigates through ARouter's IRedirect service to
 * the URL from SubmitOrderUrls.getCoinRule().
 */
package com.qihoo.mall.submitorder

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IRedirect

class ServiceRedirectClickListener(private val clickView: View,
                                   private val interval: Long,
                                   private val activity: SubmitOrderActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val clickTime = System.currentTimeMillis()
        // Checkable views skip the interval check.
        if (clickTime - ClickUtil.getLastClickTime(clickView) > interval || clickView is Checkable) {
        
            ClickUtil.setLastClickTime(clickView, clickTime)
        
            clickView as TextView
            // The URL is read at each passing click rather than fixed at construction, unlike
            // RedirectClickListener's redirectUrl.
            ARouter.getInstance().navigation(IRedirect::class.java).navigate(activity, SubmitOrderUrls.getCoinRule())
		
        }
    }
}
