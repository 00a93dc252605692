/*
 * Forwards share settings from an action URI to whatever subscribes on the default EventBus,
 * instead of sharing directly. It decodes URL, title, content, image, info and type, records
 * utmSource and track on CommonParams, and posts the values as a share_* JSONObject inside a
 * JsonEvent. No field is validated, and it always returns ERR_SUCCESS. An H5Action event with all
 * six values is logged only for a non-empty utmSource.
 */
package com.qihoo.mall.web.jump.action

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.UriUtils
import com.qihoo.mall.common.event.JsonEvent
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.network.simple.CommonParams
import com.qihoo.mall.web.jump.IJump
import com.qihoo.mall.web.jump.JUMPER
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class ShowTopShare : IJump {
    override fun jump(context: Context, action: String, params: Bundle?): JUMPER {
        val uri = Uri.parse(action)
        val shareUrl: String? = UriUtils.getDecodedQueryParam(uri, "shareUrl")
        val shareTitle: String? = UriUtils.getDecodedQueryParam(uri, "shareTitle")
        val shareContent: String? = UriUtils.getDecodedQueryParam(uri, "shareContent")
        val shareImg: String? = UriUtils.getDecodedQueryParam(uri, "shareImg")
        val shareInfo: String? = UriUtils.getDecodedQueryParam(uri, "shareInfo")
        val shareType: String? = UriUtils.getDecodedQueryParam(uri, "shareType")
        val source: String? = UriUtils.getDecodedQueryParam(uri, "utmSource")
        val trackSource: String? = UriUtils.getDecodedQueryParam(uri, "track")
        val commonParams = CommonParams.refresh()
        commonParams?.setTrackSource(source, trackSource)
        // Any parameter that decodes to null is left out, because JSONObject.put with a null value
        // removes the key. Subscribers must cope with missing share_* entries.
        val shareParams = JSONObject()
        // Unlike ShareUrl, share_type comes from the URI here, and share_info is included as well.
        shareParams.put("share_type", shareType)
        shareParams.put("share_title", shareTitle)
        shareParams.put("share_text", shareContent)
        shareParams.put("share_url", shareUrl)
        shareParams.put("share_info", shareInfo)
        shareParams.put("share_image", shareImg)
        // This is a plain, non-sticky post. Only subscribers already registered on the default bus
        // at this moment receive it.
        EventBus.getDefault().post(JsonEvent(shareParams))

        // 统计事件
        if (!source.isNullOrEmpty()) {
            // Null fields render as the text null, e.g. tips = null when shareInfo is absent.
            val paramLog =
                "url = $shareUrl, title = $shareTitle, content = $shareContent, image = $shareImg, tips = $shareInfo, type = $shareType"
            ARouter.getInstance().navigation(IStatistics::class.java).onEventWithParams(context,
                "H5Action",
                hashMapOf(
                    Pair("Action", this.javaClass.simpleName),
                    Pair("Params", paramLog),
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
