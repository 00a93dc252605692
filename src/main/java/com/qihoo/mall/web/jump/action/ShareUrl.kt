/*
 * Turns a share action URI into a call to the IShare service. It decodes the share URL, title,
 * content and image, records utmSource and track on CommonParams, and builds a share_* JSONObject.
 * Sharing happens only from an Activity context and only when the isAnyEmpty check passes on URL,
 * title and content; the image is not checked. On success it logs an H5Action event for a
 * non-empty utmSource and returns ERR_SUCCESS, otherwise it returns ERR_COMMON.
 */
package com.qihoo.mall.web.jump.action

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.frame.utils.util.UriUtils
import com.qihoo.mall.common.iService.IShare
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.network.simple.CommonParams
import com.qihoo.mall.web.jump.IJump
import com.qihoo.mall.web.jump.JUMPER
import org.json.JSONObject

class ShareUrl : IJump {
    override fun jump(context: Context, action: String, params: Bundle?): JUMPER {
        val uri = Uri.parse(action)
        val shareUrl: String? = UriUtils.getDecodedQueryParam(uri, "shareUrl")
        val shareTitle: String? = UriUtils.getDecodedQueryParam(uri, "shareTitle")
        val shareContent: String? = UriUtils.getDecodedQueryParam(uri, "shareContent")
        val shareImg: String? = UriUtils.getDecodedQueryParam(uri, "shareImg")
        val source: String? = UriUtils.getDecodedQueryParam(uri, "utmSource")
        val trackSource: String? = UriUtils.getDecodedQueryParam(uri, "track")
        val commonParams = CommonParams.refresh()
        // The sources are recorded before the validity check, so they are set even when the jump
        // ends in ERR_COMMON.
        commonParams?.setTrackSource(source, trackSource)
        // A non-Activity context, or an empty required field, skips sharing and logging entirely
        // and falls through to ERR_COMMON.
        if (context is Activity && !StringUtils.isAnyEmpty(
                        shareUrl,
                        shareTitle,
                        shareContent
                )
        ) {
            val shareParams = JSONObject()
            // share_type is fixed to "0" here, whereas ShowTopShare takes it from the URI.
            shareParams.put("share_type", "0")
            shareParams.put("share_title", shareTitle)
            shareParams.put("share_text", shareContent)
            shareParams.put("share_url", shareUrl)
            // shareImg is not validated. A null value makes JSONObject.put remove the share_image
            // key rather than store null.
            shareParams.put("share_image", shareImg)
            ARouter.getInstance().navigation(IShare::class.java).share(context, shareParams)

            // 统计事件
            if (!source.isNullOrEmpty()) {
                // Null fields print as the text null, e.g. image = null when no shareImg was
                // given.
                val paramLog = "url = $shareUrl, title = $shareTitle, content = $shareContent, image = $shareImg"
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
