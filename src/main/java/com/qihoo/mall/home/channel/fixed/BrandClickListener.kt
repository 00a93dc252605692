/*
 * Opens the "/products/productList" route through ARouter for a tapped brand, starting from the
 * adapter's context. It passes an empty title and the brand's url under "key_url". Taps closer
 * than duration milliseconds to the last time ClickUtil recorded for target are dropped, and a
 * Checkable target is never throttled.
 */
package com.qihoo.mall.home.channel.fixed

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil

class BrandClickListener(
    private val target: View,
    private val duration: Long,
    private val brand: CategoryBrand,
    private val adapter: BrandAdapter,
    private val holder: BrandAdapter.BrandViewHolder?
) : View.OnClickListener {
    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        if (now - ClickUtil.getLastClickTime(target) > duration || target is Checkable) {
            ClickUtil.setLastClickTime(target, now)

            val imageView = target as ImageView
            ARouter.getInstance()
                .build("/products/productList")
                .withString("key_title", "")
                .withString("key_url", brand.url)
                .navigation(adapter.getContext())
        }
    }
}
