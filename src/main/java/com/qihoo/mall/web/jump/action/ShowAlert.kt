/*
 * Shows a system message taken from the message query parameter of an action URI. It first records
 * utmSource and track on CommonParams. If the message is non-empty, it builds a CommonDialog with
 * the system_message title and a single OK button, logs an H5Action event when utmSource is
 * non-empty, and returns ERR_SUCCESS. A missing or empty message shows nothing and returns
 * ERR_COMMON.
 */
package com.qihoo.mall.web.jump.action

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.UriUtils
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.network.simple.CommonParams
import com.qihoo.mall.common.ui.dialog.CommonDialog
import com.qihoo.mall.web.R
import com.qihoo.mall.web.jump.IJump
import com.qihoo.mall.web.jump.JUMPER

class ShowAlert : IJump {
    override fun jump(context: Context, action: String, params: Bundle?): JUMPER {
        val uri = Uri.parse(action)
        val messge = UriUtils.getDecodedQueryParam(uri, "message")
        val source: String? = UriUtils.getDecodedQueryParam(uri, "utmSource")
        val trackSource: String? = UriUtils.getDecodedQueryParam(uri, "track")
        val commonParams = CommonParams.refresh()
        commonParams?.setTrackSource(source, trackSource)
        // A missing or empty text returns ERR_COMMON without a dialog, though the sources above
        // have already been recorded.
        if (!messge.isNullOrEmpty()) {
            val builder = CommonDialog.CommonDialogBuilder(context)
            builder.run {
                setTitle(context.resources.getString(R.string.system_message))
                setMessage(messge)
                // OK, using the platform string, is the only button, and its listener only
                // dismisses the dialog.
                setPositiveButton(
                        android.R.string.ok,
                        DialogInterface.OnClickListener { dialogInterface, i ->
                            dialogInterface.dismiss()
                        })
                setCancelable(false)
                create()
                show()
            }

            // 统计事件
            if (!source.isNullOrEmpty()) {
                // The whole message text goes into the Params entry of the statistics event.
                val paramLog = "message = ${messge}"
                ARouter.getInstance().navigation(IStatistics::class.java).onEventWithParams(context,
                        "H5Action",
                        hashMapOf(
                                Pair("Action", this.javaClass.simpleName),
                                Pair("Params", paramLog),
                                Pair("utmSource", source)
                        )
                )
            }
            return JUMPER.ERR_SUCCESS;
        }
        return JUMPER.ERR_COMMON
    }

    override fun shouldIntercept(): Boolean {
        return super.shouldIntercept()
    }

    override fun isAsync(): Boolean {
        return super.isAsync()
    }
}
