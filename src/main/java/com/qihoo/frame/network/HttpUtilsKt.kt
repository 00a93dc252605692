/*
 * Small HTTP helpers: ASCII-escaping for header values, turning OkHttp cookies into a Cookie
 * header string, reading a client's cookies for a URL, and parsing a string into an HttpUrl.
 */
package com.qihoo.frame.network

import com.qihoo.frame.network.cookie.CookieManager2
import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

fun escapeUnicode(info: String): String {
    val buffer = StringBuffer()
    var i = 0

    var j: Int = info.length
    while (i < j) {
        val charAt: Char = info.get(i)
        if (charAt.code > 31 && charAt.code < 127) {
            buffer.append(charAt)
        } else {
            buffer.append(String.format("\\u%04x", Integer.valueOf(charAt.code)))
        }
        i++
    }
    return buffer.toString()
}

fun toCookieHeader(cookies: List<Cookie>): String {
    val sb = StringBuilder()
    for (cookie in cookies) {
        if (sb.length > 0) {
            sb.append("; ")
        }
        sb.append(cookie.name())
        sb.append('=')
        sb.append(cookie.value())
    }
    return sb.toString()
}

fun cookieHeaderFor(client: OkHttpClient?, url: HttpUrl?): String? {
    if (client == null || url == null) {
        return null
    } else {
        var cookies: List<Cookie>?
        val cookieJar = client.cookieJar()
        if (cookieJar is CookieManager2) {
            cookies = cookieJar.getCookies(url)
        } else {
            cookies = cookieJar.loadForRequest(url)
        }

        if (cookies.isNullOrEmpty()) {
            return null
        }
        return toCookieHeader(cookies)
    }
}

/**
 * Throws if the string is not a valid http or https URL, since Request.Builder.url rejects such
 * input.
 */
fun toHttpUrl(url: String): HttpUrl {
    return Request.Builder().url(url).build().url()
}
