/*
 * Throttled back-button handler that forwards an accepted click to ProductActivity.onBack, keyed
 * on the constructor view's last-click time in ClickUtil.
 */
package com.qihoo.mall.product

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import com.qihoo.frame.utils.util.ClickUtil

class BackClickListener(private val v:View,private val threshold:Long,private val activity:ProductActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        val timeNow = System.currentTimeMillis()
        // A Checkable view passes every click; any other view accepts a click only after more than
        // threshold milliseconds.
        if (timeNow - ClickUtil.getLastClickTime(v) > threshold || v is Checkable) {
            ClickUtil.setLastClickTime(v, timeNow)

            // Throws ClassCastException unless the view is an ImageView.
            val imageView = v as ImageView
            onBackClick()
        }
    }

    private fun onBackClick() {
        activity.onBack()
    }
}
