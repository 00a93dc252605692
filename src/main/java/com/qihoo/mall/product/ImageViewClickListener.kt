/*
 * Debounced click handler that calls performShare on the activity.
 */
package com.qihoo.mall.product

import android.view.View
import android.widget.Checkable
import com.qihoo.frame.utils.util.ClickUtil

class ImageViewClickListener internal constructor(private val target: View, private val interval: Long, private val activity: ProductActivity) :
        View.OnClickListener {

    override fun onClick(v: View) {
        val current = System.currentTimeMillis()
        // Taps within interval ms of the time last stored for target are dropped, unless target is
        // Checkable.
        if (current - ClickUtil.getLastClickTime(target) > interval || target is Checkable) {
            ClickUtil.setLastClickTime(target, current)
            activity.performShare()
        }
    }

}
