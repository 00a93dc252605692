/*
 * Opens the destination for a tapped category at most once per duration milliseconds. It uses the
 * same ClickUtil timestamp throttling as the banner and brand listeners and lets Checkable targets
 * through.
 */
package com.qihoo.mall.home.channel.fixed

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IRedirect

class ItemClickListener (
    private val target: View,
    private val duration: Long,
    private val category: Category,
    private val adapter: FixedAdapter,
    private val holder: FixedAdapter.ViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        if (now - ClickUtil.getLastClickTime(target) > duration || target is Checkable) {
            ClickUtil.setLastClickTime(target, now)

            val imageView = target as ImageView
            category.url.let {
                // A null or blank url routes to the product list by the category's name and id;
                // for example, a url of "" opens "/products/productList". Otherwise the url goes
                // to the IRedirect service.
                if (it.isNullOrBlank()) {
                    ARouter.getInstance()
                        .build("/products/productList")
                        .withString("key_title", category.name)
                        .withString("key_cate", category.id)
                        .navigation(adapter.getContext())
                } else {
                    ARouter.getInstance()
                        .navigation(IRedirect::class.java)
                        .navigate(adapter.getContext(), category.url)
                }
            }
        }
    }
}
