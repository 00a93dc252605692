package com.qihoo.mall.login

import android.content.Context
import android.webkit.CookieManager
import com.qihoo.mall.common.network.HostConfig
import com.qihoo360.accounts.QihooAccount

/**
 * Hands the account's Q and T cookies to the web view for the mall's hosts, so its pages see the
 * user logged in; clearing removes every web view cookie.
 */
object CookieSyncHelper {

    fun syncCookies(context: Context, account: QihooAccount) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        for (host in listOf(HostConfig.getMallMainHost(), HostConfig.getPointsHost(), HostConfig.getDiscussionsHost())) {
            cookieManager.setCookie(host, "Q=${account.mQ}; path=/")
            cookieManager.setCookie(host, "T=${account.mT}; path=/")
        }
        cookieManager.flush()
    }

    fun clearCookies(context: Context) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
        cookieManager.flush()
    }
}
