/*
 * Handles taps on a product service tag. After a time-based debounce kept per view through
 * ClickUtil, it opens the tag's url through the IRedirect service that ARouter provides, using the
 * owning adapter's context.
 */
package com.qihoo.mall.submitorder

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.data.product.SimpleProductTag

class TagClickListener(
    private val tagView: View,
    private val interval: Long,
    private val adapter: SubmitOrderProductAdapter,
    private val tag: SimpleProductTag) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val time = System.currentTimeMillis()
        // Repeated clicks within the interval are ignored; checkable views always pass.
        if (time - ClickUtil.getLastClickTime(tagView) > interval || tagView is Checkable) {
            // The time is stored before navigating, so a second tap within the interval is
            // dropped.
            ClickUtil.setLastClickTime(tagView, time)
            val textView: TextView = tagView as TextView
            // A null or blank url makes the tap do nothing except update the stored click time.
            if (!tag.url.isNullOrBlank()) {
                ARouter.getInstance()
                    .navigation(IRedirect::class.java)
                    .navigate(adapter.context, tag.url)
            }
        }
    }
}
