/*
 * Opens a product page from an action URI whose item_id query parameter names the product, passing
 * it to /product/product as the id extra. utmSource and track go to the refreshed CommonParams
 * before the id is checked. An H5Action event with Params "id = <item_id>" follows only when
 * utmSource is non-empty.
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

class ProductDetail : IJump {

    override fun jump(context: Context, action: String, bundle: Bundle?): JUMPER {
        val uri = Uri.parse(action)
        val id = UriUtils.getDecodedQueryParam(uri, "item_id")
        val utmSource = UriUtils.getDecodedQueryParam(uri, "utmSource")
        val track = UriUtils.getDecodedQueryParam(uri, "track")
        CommonParams.refresh()?.setTrackSource(utmSource, track)
        // isNullOrBlank rejects a missing, empty or whitespace-only item_id such as "  ". In that
        // case the method returns ERR_COMMON without navigating or logging.
        if (!id.isNullOrBlank()) {
            ARouter.getInstance().build("/product/product").withString("id", id).navigation(context)
            if (!utmSource.isNullOrEmpty()) {
                val params = "id = $id"
                ARouter.getInstance().navigation(IStatistics::class.java)
                        .onEventWithParams(context, "H5Action", hashMapOf("Action" to javaClass.simpleName, "Params" to params, "utmSource" to utmSource))
            }
            return JUMPER.ERR_SUCCESS
        }
        return JUMPER.ERR_COMMON
    }
}
