/*
 * Debounced click handler for the membership entry. It hands a block to ActionChain.execute; when
 * run, the block records the detail_open_membership page-end statistic and then redirects to the
 * VIP join URL from ApiUrls.
 */
package com.qihoo.mall.product

import android.view.View
import android.widget.Checkable
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.j.ActionChain
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.network.ApiUrls

class MembershipClickListener internal constructor(private val target: View, private val interval: Long, private val activity: ProductActivity) :
        View.OnClickListener {

    override fun onClick(v: View) {
        val current = System.currentTimeMillis()
        if (current - ClickUtil.getLastClickTime(target) > interval || target is Checkable) {
            ClickUtil.setLastClickTime(target, current)
            // The statistics call and the redirect both run only if ActionChain.execute invokes
            // this block; the click time is reset either way.
            ActionChain.execute(activity, {
                // The statistic is issued before the redirect, so it is recorded before the join
                // page is requested.
                ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(activity, "detail_open_membership")
                // The IRedirect service is looked up through ARouter on each run rather than kept
                // in a field.
                ARouter.getInstance().navigation(IRedirect::class.java).navigate(activity, ApiUrls.INSTANCE.getVipJoinUrl())
            })
        }
    }

}
