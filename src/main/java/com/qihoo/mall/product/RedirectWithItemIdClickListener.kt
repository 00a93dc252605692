/*
 * Debounced click handler that opens the page at ProductUrls.getTuanListUrl with this product's id
 * appended, through IRedirect.
 */
package com.qihoo.mall.product

import android.view.View
import android.widget.Checkable
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IRedirect

class RedirectWithItemIdClickListener internal constructor(private val target: View, private val interval: Long, private val activity: ProductActivity) :
        View.OnClickListener {

    override fun onClick(v: View) {
        val current = System.currentTimeMillis()
        if (current - ClickUtil.getLastClickTime(target) > interval || target is Checkable) {
            ClickUtil.setLastClickTime(target, current)
            // The id is appended with no separator: productId P gives the base URL followed
            // directly by P, and a null productId is appended as the text null.
            ARouter.getInstance().navigation(IRedirect::class.java).navigate(activity, "${ProductUrls.getTuanListUrl()}${activity.productId}")
        }
    }

}
