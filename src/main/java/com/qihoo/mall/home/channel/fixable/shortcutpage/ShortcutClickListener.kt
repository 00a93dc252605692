/*
 * Handles a tap on a shortcut cell. It drops taps that come within the delay of the last accepted
 * one, then logs a home_quick_entry event and passes the url to the redirect service, both reached
 * through ARouter.
 */
package com.qihoo.mall.home.channel.fixable.shortcutpage

import android.view.View
import android.widget.Checkable
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.home.channel.fixable.Shortcut

internal class ShortcutClickListener(
        val view: View,
        val delay: Long,
        val shortcut: Shortcut,
        val adapter: ShortcutAdapter,
        val holder: ShortcutAdapter.ShortcutViewHolder
) : View.OnClickListener {

    override fun onClick(view: View) {
        // 防止多次点击
        val currentTime = System.currentTimeMillis()
        // The window is keyed on the view given at construction, and Checkable views always pass.
        // Example: delay 800 and last accept at 1000 ms; a tap at 1500 is dropped, one at 1801
        // passes.
        if (currentTime - ClickUtil.getLastClickTime(this.view) > this.delay ||
            this.view is Checkable
        ) {
            ClickUtil.setLastClickTime(this.view, currentTime)
        } else {
            return
        }

        ARouter.getInstance().navigation(IStatistics::class.java).onEventWithParams(
            adapter.context, "home_quick_entry", hashMapOf(
                "url" to (shortcut.url ?: ""),
                "name" to shortcut.title
            )
        )
        ARouter.getInstance().navigation(IRedirect::class.java).navigate(adapter.context, shortcut.url)
    }
}
