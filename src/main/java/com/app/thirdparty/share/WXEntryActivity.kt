/*
 * Receives the WeChat SDK response, maps its error code to a ShareResult and passes it to the
 * callback stored by configure, then closes. The callback and platform live in the companion
 * object, so configure must run before the share starts, and only one pending share is tracked at
 * a time.
 */
package com.app.thirdparty.share

import com.qihoo.credit.share.PlatformType
import com.qihoo.credit.share.ShareResult
import com.qihoo.credit.share.ShareResultCallBack
import com.qihoo.socialize.a.WxCallbackActivity
import com.tencent.mm.opensdk.modelbase.BaseResp

/**
 *@description: 微信回调页面
 */
class WXEntryActivity : WxCallbackActivity(){

    override fun onResp(resp: BaseResp) {
        super.onResp(resp)
        platformType = platformType ?: PlatformType.WX
        // errCode 0 maps to SUCCESS, -2 maps to CANCEL, and any other code maps to FAILED.
        val result = when(resp.errCode) {
            0 -> ShareResult.SUCCESS
            -2 -> ShareResult.CANCEL
            else -> ShareResult.FAILED
        }
        callback?.onShareResult(platformType ?: PlatformType.WX, result)
        // Clearing the shared state releases the callback and stops a later response from reaching
        // an old callback.
        callback = null
        platformType = null
        finish()
    }

    companion object{
        private var callback: ShareResultCallBack? = null

        private var platformType: PlatformType? = null

        /**
         * 设置分享回调
         *
         * @param platformType 分享平台
         * @param callback 分享结果回调
         */
        fun configure(callback: ShareResultCallBack?, platformType: PlatformType?) {
            Companion.callback = callback
            Companion.platformType = platformType
        }
    }

}
