/*
 * Routes a point action URI to /point/my with no extras, after passing the URI's utmSource and
 * track to the refreshed CommonParams. The setTrackSource call is skipped when refresh() returns
 * null. An H5Action event with only Action and utmSource is logged when utmSource is non-empty.
 * shouldIntercept returns true, and jump always returns ERR_SUCCESS.
 */
package com.qihoo.mall.web.jump.action

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.UriUtils
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.network.simple.CommonParams
import com.qihoo.mall.web.jump.IJump
import com.qihoo.mall.web.jump.JUMPER

class MyPoint : IJump {
    override fun shouldIntercept(): Boolean {
        return true
    }

    override fun jump(context: Context, action: String, bundle: Bundle?): JUMPER {
        val uri = Uri.parse(action)
        val utmSource = UriUtils.getDecodedQueryParam(uri, "utmSource")
        val track = UriUtils.getDecodedQueryParam(uri, "track")
        CommonParams.refresh()?.setTrackSource(utmSource, track)
        ARouter.getInstance().build("/point/my").navigation(context)
        if (!utmSource.isNullOrEmpty()) {
            ARouter.getInstance().navigation(IStatistics::class.java)
                    .onEventWithParams(context, "H5Action", hashMapOf("Action" to javaClass.simpleName, "utmSource" to utmSource))
        }
        return JUMPER.ERR_SUCCESS
    }
}
