/*
 * Adds a reward panel to the base share dialog. The panel shows rewardInfo, its close icon
 * dismisses the dialog, and its check-info text opens the reward info page through the IRedirect
 * service looked up with ARouter before dismissing. Every other click falls through to
 * ShareDialog.onClick, so the normal share targets keep working.
 */
package com.app.share.share

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.app.share.R
import com.app.share.api.ShareApi
import com.app.share.model.UrlShareModel
import com.qihoo.frame.utils.util.setSingleClickListener
import com.qihoo.mall.common.iService.IRedirect

class RewardDialog : ShareDialog {
    private var rewardInfo: String?

    constructor(context: Context, shareModel: UrlShareModel, rewardInfo: String?) : super(context, shareModel, true) {
        this.rewardInfo = rewardInfo
    }

    override fun initViews() {
        super.initViews()
        // The reward area is shown by this subclass, and initViews runs after the base dialog has
        // set up its views.
        findViewById<RelativeLayout>(R.id.shareRewardArea).visibility = View.VISIBLE
        findViewById<TextView>(R.id.shareRewardCheckInfo).setSingleClickListener(this)
        findViewById<ImageView>(R.id.shareRewardClose).setSingleClickListener(this)
        // A null or empty rewardInfo leaves the text from the layout in place.
        if (!TextUtils.isEmpty(rewardInfo)) {
            findViewById<TextView>(R.id.shareRewardInfo).text = rewardInfo
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.shareRewardClose -> {
                dismiss()
            }

            R.id.shareRewardCheckInfo -> {
                // The page is opened by whatever IRedirect implementation ARouter resolves; the
                // dialog itself only supplies the URL from ShareApi.
                ARouter.getInstance().navigation(IRedirect::class.java).navigate(context, ShareApi.rewardInfoUrl())
                dismiss()
            }

            else -> {
                super.onClick(v)
            }
        }
    }

    companion object {
        fun show(context: Context, shareModel: UrlShareModel, rewardInfo: String?) {
            RewardDialog(context, shareModel, rewardInfo).show()
        }
    }

}
