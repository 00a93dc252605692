/*
 * Opens the wallet through the IWallet service that ARouter looks up, after recording utmSource
 * and track on CommonParams. Unlike the route-based actions, it calls a service method rather than
 * building a path. It logs an H5Action event with the class name and source only when utmSource is
 * non-empty, and it always returns ERR_SUCCESS.
 */
package com.qihoo.mall.web.jump.action

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.UriUtils
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.iService.IWallet
import com.qihoo.mall.common.network.simple.CommonParams
import com.qihoo.mall.web.jump.IJump
import com.qihoo.mall.web.jump.JUMPER

class Wallet : IJump {
    override fun jump(context: Context, action: String, params: Bundle?): JUMPER {
        val uri = Uri.parse(action)
        val source: String? = UriUtils.getDecodedQueryParam(uri, "utmSource")
        val trackSource: String? = UriUtils.getDecodedQueryParam(uri, "track")
        val commonParams = CommonParams.refresh()
        commonParams?.setTrackSource(source, trackSource)
        // navigation(IWallet::class.java) returns the registered service instance, and openWallet
        // then decides how the wallet is shown.
        ARouter.getInstance().navigation(IWallet::class.java).openWallet(context)
        // 统计事件
        if (!source.isNullOrEmpty()) {
            ARouter.getInstance().navigation(IStatistics::class.java).onEventWithParams(context,
                    "H5Action",
                    hashMapOf(
                            Pair("Action", this.javaClass.simpleName),
                            Pair("utmSource", source)
                    )
            )
        }
        return JUMPER.ERR_SUCCESS
    }

    override fun shouldIntercept(): Boolean {
        return super.shouldIntercept()
    }

    override fun isAsync(): Boolean {
        return super.isAsync()
    }
}
