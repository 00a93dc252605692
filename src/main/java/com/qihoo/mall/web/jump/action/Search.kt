/*
 * Handles a search action URI. It reads the keyword from the q parameter, records utmSource and
 * track on the shared CommonParams, opens the /search/search route with the keyword under
 * key_word, and logs an H5Action statistics event only when utmSource is non-empty. No parameter
 * is checked, so it always returns ERR_SUCCESS.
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

class Search : IJump {
    override fun jump(context: Context, action: String, params: Bundle?): JUMPER {
        val uri = Uri.parse(action)
        // keyWord stays nullable and is passed on unchanged, so a URI without q still opens the
        // search screen.
        val keyWord: String? = UriUtils.getDecodedQueryParam(uri, "q")
        val source: String? = UriUtils.getDecodedQueryParam(uri, "utmSource")
        val trackSource: String? = UriUtils.getDecodedQueryParam(uri, "track")
        val commonParams = CommonParams.refresh()
        // refresh() can return null. The safe call then skips recording the sources, and
        // navigation still happens.
        commonParams?.setTrackSource(source, trackSource)
        ARouter.getInstance().build("/search/search").withString("key_word", keyWord)
                .navigation(context)

        // 统计事件
        if (!source.isNullOrEmpty()) {
            // A null keyword renders as the text null here, e.g. keyword = null.
            val eventParams = "keyword = $keyWord"
            ARouter.getInstance().navigation(IStatistics::class.java).onEventWithParams(context,
                    "H5Action",
                    hashMapOf(
                            Pair("Action", this.javaClass.simpleName),
                            Pair("Params", eventParams),
                            Pair("utmSource", source)
                    )
            )
        }
        return JUMPER.ERR_SUCCESS
    }

    /**
     * This returns false explicitly, while the sibling actions mostly use the interface default.
     */
    override fun shouldIntercept(): Boolean {
        return false
    }

    override fun isAsync(): Boolean {
        return super.isAsync()
    }
}
