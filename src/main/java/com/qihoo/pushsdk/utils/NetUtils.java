/*
 * Tells whether a string is a non-empty URL that starts with http or https and that Android's
 * web-URL pattern accepts.
 */
package com.qihoo.pushsdk.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class NetUtils {
    /** An http or https URL. */
    public static boolean validateUrl(String url) {
        // The prefix check turns away pattern matches that carry no scheme, such as example.com.
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))
                && Patterns.WEB_URL.matcher(url).matches();
    }
}
