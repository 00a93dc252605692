/*
 * Keeps cookies in memory keyed by URL host, merging each response's cookies into that host's
 * list.
 */
package com.qihoo.frame.network.cookie

import java.util.concurrent.ConcurrentHashMap

import okhttp3.Cookie
import okhttp3.HttpUrl

class MemoryCookieStore : CookieStore {
    private val cookiesByHost = ConcurrentHashMap<String, ArrayList<Cookie>>()

    @Synchronized
    override fun loadCookies(url: HttpUrl): MutableList<Cookie> {
        // An unknown host gets an empty list stored and returned, so the caller receives the live
        // stored list.
        var cookiesList = cookiesByHost[url.host()]
        if (cookiesList == null) {
            cookiesList = ArrayList()
            cookiesByHost[url.host()] = cookiesList
        }
        return cookiesList
    }

    @Synchronized
    override fun saveCookies(url: HttpUrl, cookies: List<Cookie>) {
        val cookiesList = cookiesByHost[url.host()]
        if (cookiesList != null) {
            // New cookies replace stored ones with the same name
            val interNames = cookies.map { it.name() }.toSet()
            val iterator = cookiesList.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (interNames.contains(next.name())) {
                    iterator.remove()
                }
            }
            // For stored a=1, b=2 and incoming b=3, the list becomes a=1, b=3.
            cookiesList.addAll(cookies)
        } else {
            // A copy of the incoming list starts the host's entry.
            cookiesByHost[url.host()] = ArrayList(cookies)
        }
    }
}
