package com.qihoo.frame.network.cookie;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookie存储
 */
public interface CookieStore {

    /**
     * Save cookies.
     *
     * @param url
     * @param cookies the cookies as result.
     */
    void saveCookies(HttpUrl url, List<Cookie> cookies);

    /**
     * Load cookies.
     *
     * @return the cookies as result. url
     */
    List<Cookie> loadCookies(HttpUrl url);
}
