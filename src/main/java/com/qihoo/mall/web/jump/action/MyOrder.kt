/*
 * Opens the order list at a tab chosen by the action URI's tab_id query parameter, passed to
 * /order/myOrders as the order_tab extra. Before that, utmSource and track are recorded in the
 * refreshed CommonParams. When utmSource is non-empty, an H5Action event carries the tab in
 * Params. shouldIntercept returns true, and jump always returns ERR_SUCCESS.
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

class MyOrder : IJump {

    override fun shouldIntercept(): Boolean {
        return true
    }

    override fun jump(context: Context, action: String, bundle: Bundle?): JUMPER {
        val uri = Uri.parse(action)
        val tabIdStr = UriUtils.getDecodedQueryParam(uri, "tab_id")
        // A missing tab_id falls back to 0. For example, tab_id=1 gives order_tab 1 and Params
        // "tabId = 1", while no tab_id gives order_tab 0.
        val tabId = if (tabIdStr != null) Integer.parseInt(tabIdStr) else 0
        val utmSource = UriUtils.getDecodedQueryParam(uri, "utmSource")
        val track = UriUtils.getDecodedQueryParam(uri, "track")
        CommonParams.refresh()?.setTrackSource(utmSource, track)
        ARouter.getInstance().build("/order/myOrders").withInt("order_tab", tabId).navigation(context)
        if (!utmSource.isNullOrEmpty()) {
            val params = "tabId = $tabId"
            ARouter.getInstance().navigation(IStatistics::class.java)
                    .onEventWithParams(context, "H5Action", hashMapOf("Action" to javaClass.simpleName, "Params" to params, "utmSource" to utmSource))
        }
        return JUMPER.ERR_SUCCESS
    }
}
