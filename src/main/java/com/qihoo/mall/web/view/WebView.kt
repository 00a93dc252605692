/*
 * Wraps the platform WebView so that JavaScript interfaces and clients are registered in a way
 * that depends on the API level. From JELLY_BEAN_MR1 on, interfaces and clients go straight to the
 * platform. Below that level, each constructor creates a WebClients holder and installs its view
 * and chrome clients once. Later interface and client calls then go into that holder instead. On
 * Honeycomb and later, every constructor also removes three named built-in interfaces.
 */
package com.qihoo.mall.web.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import com.qihoo.mall.web.view.js.WebClients

open class WebView : android.webkit.WebView {

    // Before API 17, JavaScript interfaces and clients are routed through these wrappers
    private lateinit var webClients: WebClients

    /**
     * Calls the platform method directly, skipping this class's override.
     */
    private fun addInterfaceNative(`object`: Any, name: String) {
        super.addJavascriptInterface(`object`, name)
    }

    constructor(context: Context?) : super(context) {
        if (isHoneycombOrLater()) {
            super.removeJavascriptInterface("searchBoxJavaBridge_")
            super.removeJavascriptInterface("accessibility")
            super.removeJavascriptInterface("accessibilityTraversal")
        }
        if (!isJellyBeanMr1OrLater()) {
            webClients = WebClients()
            // Calls go through super so that the overriding setters below do not redirect the
            // wrapper clients into the holder itself.
            super.setWebViewClient(webClients.viewClient())
            super.setWebChromeClient(webClients.chromeClient())
        }
    }

    constructor(context: Context?, set: AttributeSet?) : super(context, set) {
        if (isHoneycombOrLater()) {
            super.removeJavascriptInterface("searchBoxJavaBridge_")
            super.removeJavascriptInterface("accessibility")
            super.removeJavascriptInterface("accessibilityTraversal")
        }
        if (!isJellyBeanMr1OrLater()) {
            webClients = WebClients()
            super.setWebViewClient(webClients.viewClient())
            super.setWebChromeClient(webClients.chromeClient())
        }
    }

    constructor(context: Context?, set: AttributeSet?, i: Int) : super(context, set, i) {
        if (isHoneycombOrLater()) {
            super.removeJavascriptInterface("searchBoxJavaBridge_")
            super.removeJavascriptInterface("accessibility")
            super.removeJavascriptInterface("accessibilityTraversal")
        }
        if (!isJellyBeanMr1OrLater()) {
            webClients = WebClients()
            super.setWebViewClient(webClients.viewClient())
            super.setWebChromeClient(webClients.chromeClient())
        }
    }

    private fun isJellyBeanMr1OrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1

    private fun isHoneycombOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB

    /**
     * For example, on API 16 the object is kept by webClients and never reaches the platform.
     */
    override fun addJavascriptInterface(any: Any, name: String) {
        if (isJellyBeanMr1OrLater()) {
            addInterfaceNative(any, name)
        } else {
            webClients.addInterface(any, name)
        }
    }

    /**
     * The two checks are independent, so from Honeycomb up to just below JELLY_BEAN_MR1 the name
     * is removed from both the platform and the holder.
     */
    override fun removeJavascriptInterface(name: String) {
        if (isHoneycombOrLater()) {
            super.removeJavascriptInterface(name)
        }
        if (!isJellyBeanMr1OrLater()) {
            webClients.removeInterface(name)
        }
    }

    override fun setWebChromeClient(client: WebChromeClient) {
        // Below JELLY_BEAN_MR1, the caller's client is stored inside the holder's chrome client,
        // which stays the one the platform calls.
        if (isJellyBeanMr1OrLater()) super.setWebChromeClient(client) else webClients.chromeClient().set(client)
    }

    override fun setWebViewClient(client: WebViewClient) {
        if (isJellyBeanMr1OrLater()) super.setWebViewClient(client) else webClients.viewClient().set(client)
    }
}
