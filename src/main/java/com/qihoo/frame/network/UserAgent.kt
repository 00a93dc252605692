/*
 * Supplies the User-Agent that buildRequest sets: the WebView default agent, or the JVM's
 * http.agent property when that is empty, ASCII-escaped, given an app suffix, built once and
 * cached.
 */
package com.qihoo.frame.network

import android.os.Build
import android.text.TextUtils
import android.webkit.WebSettings
import com.qihoo.frame.utils.context.AppContext2
import com.qihoo.frame.utils.util.AppInfo

object UserAgent {
    val defaultUserAgent = String.format("ShopClient-android-web/%s", AppInfo.versionCode)
    private var cachedUserAgent: String? = null
    private fun buildUserAgent(): String {
        var userAgent: String? = null
        if (Build.VERSION.SDK_INT >= 17) {
            userAgent = WebSettings.getDefaultUserAgent(AppContext2.context)
        }
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = System.getProperty("http.agent")
        }
        // If the WebView agent is empty and http.agent is null, the non-null assertion throws
        // here.
        return escapeUnicode(userAgent!!)
    }

    val userAgent: String
        get() {
            return if (!TextUtils.isEmpty(cachedUserAgent)) {
                cachedUserAgent!!
            } else {
                cachedUserAgent = buildUserAgent() + "; ShopClient-android"
                cachedUserAgent!!
            }
        }
}
