/*
 * Opens a filtered product list from an action URI with title, cate, brand and q query parameters.
 * These are forwarded to /products/productList as key_title, key_cate, key_brand and key_q.
 * Tracking values are recorded in CommonParams before validation, so a rejected URI still updates
 * them. An H5Action event listing all four filters follows when utmSource is non-empty.
 * shouldIntercept returns false.
 */
package com.qihoo.mall.web.jump.action

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.frame.utils.util.UriUtils
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.network.simple.CommonParams
import com.qihoo.mall.web.jump.IJump
import com.qihoo.mall.web.jump.JUMPER

class ProductList : IJump {
    override fun shouldIntercept(): Boolean {
        return false
    }

    override fun jump(context: Context, action: String, bundle: Bundle?): JUMPER {
        val uri = Uri.parse(action)
        val title = UriUtils.getDecodedQueryParam(uri, "title")
        val cate = UriUtils.getDecodedQueryParam(uri, "cate")
        val brand = UriUtils.getDecodedQueryParam(uri, "brand")
        val q = UriUtils.getDecodedQueryParam(uri, "q")
        val utmSource = UriUtils.getDecodedQueryParam(uri, "utmSource")
        val track = UriUtils.getDecodedQueryParam(uri, "track")
        CommonParams.refresh()?.setTrackSource(utmSource, track)

        // The URI is rejected when title is missing or empty, or when cate, brand and q are all
        // empty. For example, title=Phones with no filters returns ERR_COMMON, while
        // title=Phones&brand=x passes. The infix or evaluates both sides.
        if (title.isNullOrEmpty() or StringUtils.isAllEmpty(cate, brand, q)) {
            return JUMPER.ERR_COMMON
        }
        // Missing filters become empty strings, except q, which becomes "*". In the
        // title=Phones&brand=x example, key_cate is "" and key_q is "*", while the event's Params
        // still shows "cate = null, q = null".
        ARouter.getInstance().build("/products/productList")
            .withString("key_title", title ?: "")
            .withString("key_cate", cate ?: "")
            .withString("key_brand", brand ?: "")
            .withString("key_q", q ?: "*")
            .navigation(context)
        if (!utmSource.isNullOrEmpty()) {
            val params = "title = $title, cate = $cate, brand = $brand, q = $q"
            ARouter.getInstance().navigation(IStatistics::class.java)
                .onEventWithParams(context, "H5Action", hashMapOf("Action" to javaClass.simpleName, "Params" to params, "utmSource" to utmSource))
        }
        return JUMPER.ERR_SUCCESS
    }
}
