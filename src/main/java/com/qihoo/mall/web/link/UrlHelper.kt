/*
 * Opens links in other apps and classifies URL strings. openUrl starts any activity that handles
 * ACTION_VIEW. isTrustedUrl, isExternalUrl and isNavigableUrl each test the raw string on their
 * own, and they share no state.
 */
package com.qihoo.mall.web.link

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.qihoo.mall.common.network.HostConfig

object UrlHelper {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the intent. Any exception, such as
     * no app handling the URL, is printed and not passed to the caller.
     */
    fun openUrl(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isTrustedUrl(url: String): Boolean {
        try {
            if (TextUtils.isEmpty(url)) {
                return false
            }
            // A URL containing "-.", ".-" or a backslash is rejected before its host is parsed.
            if (url.contains("-.") || url.contains(".-")) {
                return false
            }
            if (url.contains("\\")) {
                return false
            }
            val result = Uri.parse(url).host ?: Uri.parse("http://$url").host
            if (result.isNullOrEmpty()) {
                return false
            }
            // Each HostConfig value is itself parsed as a URL, and only its host is compared for
            // exact equality.
            return result.let {
                // Each suffix starts with a dot, so only subdomains match. A bare "360.cn" returns
                // false. The hosts HostConfig names match whole.
                if (it.endsWith(".360.cn")
                    || it.endsWith(".360.com")
                    || it.endsWith(".so.com")
                    || it.endsWith(".qihoo.net")
                    || it.endsWith(".mgamer.cn")
                    || listOf(HostConfig.HOST_MALL_MAIN, HostConfig.HOST_MALL_SEARCH, HostConfig.HOST_PAY, HostConfig.HOST_MALL_POINTS, HostConfig.HOST_MALL_DISCUSSIONS).any { host -> Uri.parse(host).host == it }
                ) {
                    true
                } else false
            } ?: let {
                false
            }

        } catch (e: Exception) {
            // Any exception thrown during the checks makes the URL untrusted.
            return false
        }
    }

    fun isExternalUrl(url: String): Boolean {
        if (TextUtils.isEmpty(url)) {
            return false
        }

        // locale-independent lowercasing so that scheme checks are not bypassed on e.g. Turkish locales
        url.lowercase().let {
            if (it.contains("jump=browser")) {
                return true
            }

            if (it.startsWith("mailto")) {
                return true
            }

            if (it.endsWith(".apk")) {
                return true
            }
        }
        return false
    }

    fun isNavigableUrl(url: String): Boolean {
        if (TextUtils.isEmpty(url)) {
            return false
        }

        // locale-independent lowercasing so that scheme checks are not bypassed on e.g. Turkish locales
        url.lowercase().let {
            if (it.startsWith("file://")) {
                return false
            }

            if (it.startsWith("intent:")) {
                return false
            }
        }
        return true
    }

}
