package com.qihoo.mall.login

import android.content.Context
import com.qihoo360.accounts.api.auth.p.ClientAuthKey

/**
 * Sets up the account SDK at the app's start: its requests name this app to the account server.
 */
object LoginSdkInitializer {
    private const val FROM = "mall_iotmall"

    fun initialize(context: Context) {
        ClientAuthKey.initInstance(ClientAuthKey(FROM))
    }
}
