/*
 * Adapts a CookieStore to OkHttp's CookieJar: cookies from responses are saved per URL, and
 * getCookies reads them back on demand.
 */
package com.qihoo.frame.network.cookie

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class CookieManager2(
        private var cookieStore: CookieStore
) : CookieJar {

    /**
     * A null url yields a new empty list.
     */
    fun getCookies(url: HttpUrl?): List<Cookie> {
        return url?.let { cookieStore.loadCookies(it) } ?: ArrayList()
    }

    // Cookies are stored but not attached to outgoing requests
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return ArrayList()
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookieStore.saveCookies(url, cookies)
    }

}
