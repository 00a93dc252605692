/*
 * Full-screen dialog that shows a given message and closes when its OK button is tapped, with
 * repeat taps throttled through ClickUtil's per-view last-click time.
 */
package com.qihoo.mall.common.dialog.reward

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import com.qihoo.frame.utils.util.ClickUtil

/**
 * 分享奖励提示弹窗
 */
class ShareRewardTipsDialog(context: Context, private val message: String) : Dialog(context, R.style.common_share_reward_tips) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_share_reward_tips_layout)
        findViewById<TextView>(R.id.shareRewardTipsContent).text = message

        findViewById<TextView>(R.id.shareRewardTipsOk)
                .setOnClickListener(ThrottledClickListener(findViewById(R.id.shareRewardTipsOk), 800L, this))
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, after onCreate has set the content, so the window is stretched to fill
        // the screen each time the dialog is shown.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * 控制view指定时间内只能点击一次
     */
    private class ThrottledClickListener constructor(private val target: View,
                                                    private val interval: Long,
                                                    private val dialog: ShareRewardTipsDialog) : View.OnClickListener {

        override fun onClick(view: View) {
            val currentClickTime = System.currentTimeMillis()
            // Checkable targets skip the throttle. Otherwise, with an 800 ms interval, a last
            // recorded click at 1000 and a tap at 1500 is ignored. A tap at 1900 records the new
            // time and dismisses the dialog.
            if (currentClickTime - ClickUtil.getLastClickTime(target) > interval || target is Checkable) {
                ClickUtil.setLastClickTime(target, currentClickTime)
                dialog.dismiss()
            }
        }
    }
}
