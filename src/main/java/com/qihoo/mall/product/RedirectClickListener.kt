/*
 * Debounced click handler that opens the group rule page from ProductUrls through the IRedirect
 * service found via ARouter.
 */
package com.qihoo.mall.product

import android.view.View
import android.widget.Checkable
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IRedirect

class RedirectClickListener internal constructor(private val target: View, private val interval: Long, private val activity: ProductActivity) :
        View.OnClickListener {

    override fun onClick(v: View) {
        val current = System.currentTimeMillis()
        if (current - ClickUtil.getLastClickTime(target) > interval || target is Checkable) {
            ClickUtil.setLastClickTime(target, current)
            // The URL is read from ProductUrls on each tap and is not cached here.
            ARouter.getInstance().navigation(IRedirect::class.java).navigate(activity, ProductUrls.getGroupRuleUrl())
        }
    }

}
