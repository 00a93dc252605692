package com.qihoo.mall.login

import android.content.Context
import com.qihoo.socialize.AppIdValidator
import com.qihoo.socialize.SocializeManager
import com.qihoo.socialize.auth.WeixinHandler
import com.qihoo360.accounts.api.auth.p.ClientAuthKey

/**
 * Sets up the account SDK at the app's start: its requests name this app to the account server, and
 * its WeChat login uses the app's WeChat id (the one the share registers).
 */
object LoginSdkInitializer {
    private const val FROM = "mall_iotmall"
    private const val WX_APP_ID = "YOUR_WX_APP_ID"

    fun initialize(context: Context) {
        ClientAuthKey.initInstance(ClientAuthKey(FROM))
        SocializeManager.getInstance(context).registerPlatform("weixin", AppIdValidator(WX_APP_ID),
            WeixinHandler::class.java.name, false)
    }
}
