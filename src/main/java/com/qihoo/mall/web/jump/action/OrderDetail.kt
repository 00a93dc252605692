/*
 * Opens an order's detail page from an action URI whose id query parameter names the order. The
 * URI's utmSource and track are recorded in the refreshed CommonParams first, even when the id
 * turns out to be missing. With an id, /order/myOrderDetail is opened with the order_id extra.
 * When utmSource is non-empty, an H5Action event is then logged with Params such as "id = 123".
 */
package com.qihoo.mall.web.jump.action

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.UriUtils
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.network.simple.CommonParams
import com.qihoo.mall.web.jump.IJump
import com.qihoo.mall.web.jump.JUMPER

class OrderDetail : IJump {
    override fun shouldIntercept(): Boolean {
        return true
    }

    override fun jump(context: Context, action: String, bundle: Bundle?): JUMPER {
        val uri = Uri.parse(action)
        val orderId = UriUtils.getDecodedQueryParam(uri, "id")
        val utmSource = UriUtils.getDecodedQueryParam(uri, "utmSource")
        val track = UriUtils.getDecodedQueryParam(uri, "track")
        CommonParams.refresh()?.setTrackSource(utmSource, track)
        // TextUtils.isEmpty treats both null and "" as empty. Either case skips navigation and the
        // event and returns ERR_COMMON.
        if (!TextUtils.isEmpty(orderId)) {
            ARouter.getInstance().build("/order/myOrderDetail")
                    .withString("order_id", orderId)
                    .navigation(context)
            if (!utmSource.isNullOrEmpty()) {
                val params = "id = $orderId"
                ARouter.getInstance().navigation(IStatistics::class.java)
                        .onEventWithParams(context, "H5Action", hashMapOf("Action" to javaClass.simpleName, "Params" to params, "utmSource" to utmSource))
            }
            return JUMPER.ERR_SUCCESS
        }
        return JUMPER.ERR_COMMON
    }
}
