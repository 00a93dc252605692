/*
 * Handles a banner tap by asking the IRedirect service, obtained through ARouter, to open the
 * banner's url with the flag set to true, using the adapter's context. Taps within duration
 * milliseconds of the last time ClickUtil holds for target are ignored, unless target is
 * Checkable.
 */
package com.qihoo.mall.home.channel.fixed

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IRedirect

class BannerClickListener(
    private val target: View,
    private val duration: Long,
    private val adapter: BannerAdapter,
    private val image: CategoryImage
) : View.OnClickListener {
    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        if (now - ClickUtil.getLastClickTime(target) > duration || target is Checkable) {
            ClickUtil.setLastClickTime(target, now)

            val imageView = target as ImageView
            ARouter.getInstance()
                .navigation(IRedirect::class.java)
                .navigateWithFlag(adapter.getContext(), image.url, true)
        }
    }
}
