package com.qihoo.mall.login

import android.content.Context
import com.qihoo.socialize.AppIdValidator
import com.qihoo.socialize.SocializeManager
import com.qihoo.socialize.auth.WeixinHandler
import com.qihoo.socialize.quick.ct.CtAuthConfig
import com.qihoo.socialize.quick.ct.CtQuickLogin
import com.qihoo.socialize.quick.login.CMCredentials
import com.qihoo.socialize.quick.login.CMLoginAuthenticator
import com.qihoo.socialize.quick.res.CuCredentialChecker
import com.qihoo.socialize.quick.res.CuLoginAuthenticator
import com.qihoo360.accounts.api.auth.p.ClientAuthKey

/**
 * Sets up the account SDK at the app's start: its requests name this app to the account server, and
 * its WeChat login uses the app's WeChat id (the one the share registers), and its carrier one-tap
 * logins (China Mobile, China Telecom, China Unicom) the app's ids with each carrier.
 */
object LoginSdkInitializer {
    private const val FROM = "mall_iotmall"
    private const val WX_APP_ID = "YOUR_WX_APP_ID"
    const val CM_APP_ID = "YOUR_CM_APP_ID"
    const val CM_APP_KEY = "YOUR_CM_APP_KEY"
    const val CT_APP_ID = "YOUR_CT_APP_ID"
    const val CT_APP_KEY = "YOUR_CT_APP_KEY"
    const val CU_CLIENT_ID = "YOUR_CU_CLIENT_ID"
    const val CU_CLIENT_SECRET = "YOUR_CU_CLIENT_SECRET"

    fun initialize(context: Context) {
        ClientAuthKey.initInstance(ClientAuthKey(FROM))
        SocializeManager.getInstance(context).registerPlatform("weixin", AppIdValidator(WX_APP_ID),
            WeixinHandler::class.java.name, false)
        SocializeManager.getInstance(context).registerPlatform("cm_login", CMCredentials(CM_APP_ID, CM_APP_KEY),
            CMLoginAuthenticator::class.java.name, false)
        SocializeManager.getInstance(context).registerPlatform("ct_login", CtAuthConfig(CT_APP_ID, CT_APP_KEY),
            CtQuickLogin::class.java.name, false)
        SocializeManager.getInstance(context).registerPlatform("cu_login",
            CuCredentialChecker(CU_CLIENT_ID, CU_CLIENT_SECRET), CuLoginAuthenticator::class.java.name, false)
    }
}
