/*
 * Shows a dialog with a cancel button and an ok button, and both buttons dismiss it. After
 * dismissing, ok asks ARouter for the IRedirect service and navigates to the vip join url. Each
 * handler ignores a click that comes within 800 ms of the last accepted click on the same view,
 * unless that view is Checkable.
 */
package com.qihoo.mall.vip.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.network.ApiUrls
import com.qihoo.mall.vip.R

class VipMarketingDialog(context: Context) : Dialog(context, R.style.vip_marketing_dialog) {

    init {
        setContentView(R.layout.vip_dialog)
        val cancel = findViewById<TextView>(R.id.vipDialogCancel)
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val lastClickTime = System.currentTimeMillis()
                // Example: after a click accepted at 1000 ms, a click at 1500 ms is 500 ms later
                // and is ignored, but one at 1900 ms passes. The time is stored only for accepted
                // clicks.
                if (lastClickTime - ClickUtil.getLastClickTime(cancel) > 800L
                        || cancel is Checkable) {
                    ClickUtil.setLastClickTime(cancel, lastClickTime)

                    dismiss()
                }
            }
        })
        val ok = findViewById<TextView>(R.id.vipDialogOk)
        ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val lastClickTime = System.currentTimeMillis()
                if (lastClickTime - ClickUtil.getLastClickTime(ok) > 800L
                        || ok is Checkable) {
                    ClickUtil.setLastClickTime(ok, lastClickTime)

                    // The dialog is dismissed before navigating, and navigation uses the dialog's
                    // own context.
                    dismiss()

                    ARouter.getInstance()
                            .navigation(IRedirect::class.java)
                            .navigate(context, ApiUrls.INSTANCE.vipJoinUrl)
                }
            }
        })
    }
}
