/*
 * Debounces clicks on a TextView clickView and, when one passes, hands redirectUrl to the
 * IRedirect service looked up through ARouter, with the activity as context.
 */
package com.qihoo.mall.submitorder

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IRedirect

class RedirectClickListener(private val clickView: View,
                            private val interval: Long,
		                    private val activity: SubmitOrderActivity,
                            private val redirectUrl: String) : View.OnClickListener {
    override fun onClick(v: View) {
        val clickTime = System.currentTimeMillis()
        // Proceeds only after more than interval ms since clickView's stored time; Checkable views
        // always proceed.
        if (clickTime - ClickUtil.getLastClickTime(clickView) > interval || clickView is Checkable) {
		
            ClickUtil.setLastClickTime(clickView, clickTime)
		
            clickView as TextView
		    ARouter.getInstance().navigation(IRedirect::class.java).navigate(activity, redirectUrl)
		
        }
    }
}
