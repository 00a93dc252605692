/*
 * Handles a cart-count update action URI. It records utmSource and track on CommonParams, then
 * posts a ScrollEvent on the default EventBus. It reads no payload from the URI and logs an
 * H5Action event with the class name and source for a non-empty utmSource. It always returns
 * ERR_SUCCESS.
 */
package com.qihoo.mall.web.jump.action

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.UriUtils
import com.qihoo.mall.common.event.ScrollEvent
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.network.simple.CommonParams
import com.qihoo.mall.web.jump.IJump
import com.qihoo.mall.web.jump.JUMPER
import org.greenrobot.eventbus.EventBus

class UpdateCartNum : IJump {
    override fun jump(context: Context, action: String, params: Bundle?): JUMPER {
        val uri = Uri.parse(action)
        val source: String? = UriUtils.getDecodedQueryParam(uri, "utmSource")
        val trackSource: String? = UriUtils.getDecodedQueryParam(uri, "track")
        val commonParams = CommonParams.refresh()
        commonParams?.setTrackSource(source, trackSource)
        // This posts ScrollEvent, not the ReloadEvent used by UpdateCart, so only ScrollEvent
        // subscribers react. The post is not sticky, so subscribers that register later miss it.
        EventBus.getDefault().post(ScrollEvent())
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
