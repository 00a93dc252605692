/*
 * Link span that sends a tap on its URL to the IRedirect service found through ARouter instead of
 * opening it directly, and draws the link text in a fixed app color.
 */
package com.qihoo.mall.common.ui.span

import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.context.AppContext2
import com.qihoo.mall.common.R
import com.qihoo.mall.common.iService.IRedirect

class URLSpanWithCustomClickAction(url: String) : URLSpan(url) {

    override fun onClick(widget: View) {
        val redirectService = ARouter.getInstance().navigation(IRedirect::class.java)
        redirectService.navigate(widget.context, url)
    }

    override fun updateDrawState(ds: TextPaint) {
        // Keeps URLSpan's own link styling, such as the underline, and then replaces only the
        // color.
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(AppContext2.context, R.color.blue10)
    }
}
