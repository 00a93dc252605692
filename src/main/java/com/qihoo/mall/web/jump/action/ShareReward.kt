/*
 * Handles a share-reward action URI. It records utmSource and track on the shared CommonParams and
 * opens the /reward/reward route with no extras. When utmSource is non-empty it also sends an
 * H5Action statistics event carrying just the class name and the source. No URI parameter is
 * checked, so it always returns ERR_SUCCESS.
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

class ShareReward : IJump {
    override fun jump(context: Context, action: String, params: Bundle?): JUMPER {
        val uri = Uri.parse(action)
        val source: String? = UriUtils.getDecodedQueryParam(uri, "utmSource")
        val trackSource: String? = UriUtils.getDecodedQueryParam(uri, "track")
        val commonParams = CommonParams.refresh()
        // If refresh() yields null this step is skipped silently, and navigation is not affected.
        commonParams?.setTrackSource(source, trackSource)
        ARouter.getInstance().build("/reward/reward")
                .navigation(context)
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
