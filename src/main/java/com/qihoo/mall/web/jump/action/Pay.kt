/*
 * Starts a payment from an action URI carrying payType, orderId and an optional amount. The
 * tracking values utmSource and track are recorded in the refreshed CommonParams before any check.
 * A PayProcessor built on the current Activity receives type, id and amount, and ERR_SUCCESS is
 * returned. When utmSource is non-empty, an H5Action event with all three values in Params
 * follows. shouldIntercept returns true.
 */
package com.qihoo.mall.web.jump.action

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.frame.utils.util.UriUtils
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.network.simple.CommonParams
import com.qihoo.mall.pay.PayProcessor
import com.qihoo.mall.web.jump.IJump
import com.qihoo.mall.web.jump.JUMPER

class Pay : IJump {
    override fun shouldIntercept(): Boolean {
        return true
    }

    override fun jump(context: Context, action: String, bundle: Bundle?): JUMPER {
        val uri = Uri.parse(action)
        val type = UriUtils.getDecodedQueryParam(uri, "payType")
        val id = UriUtils.getDecodedQueryParam(uri, "orderId")
        val amount = UriUtils.getDecodedQueryParam(uri, "amount")
        val utmSource = UriUtils.getDecodedQueryParam(uri, "utmSource")
        val track = UriUtils.getDecodedQueryParam(uri, "track")
        CommonParams.refresh()?.setTrackSource(utmSource, track)
        // Payment needs an Activity context and a payType and orderId that StringUtils.isAnyEmpty
        // does not report as empty; otherwise nothing starts and ERR_COMMON is returned. Passing
        // this check is what the !! on type and id below relies on, while amount may still be
        // null.
        return if (context is Activity && !StringUtils.isAnyEmpty(type, id)) {
            val pay = PayProcessor(context)
            pay.startPay(type!!, id!!, amount)
            if (!utmSource.isNullOrEmpty()) {
                val params = "type = $type, id = $id, amount = $amount"
                ARouter.getInstance().navigation(IStatistics::class.java)
                        .onEventWithParams(context, "H5Action", hashMapOf("Action" to javaClass.simpleName, "Params" to params, "utmSource" to utmSource))
            }
            JUMPER.ERR_SUCCESS
        } else {
            JUMPER.ERR_COMMON
        }
    }
}
