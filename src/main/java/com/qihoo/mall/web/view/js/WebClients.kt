/*
 * Routes JavaScript calls from a page into Kotlin objects through prompt(), and passes every other
 * WebView callback on to clients the owner supplies. The owner registers objects with addInterface
 * and installs viewClient() and chromeClient() on the WebView. Both inner clients share the
 * interfaces map: every access takes its lock, and injection works on a copy. Injection runs from
 * onPageFinished, and from onProgressChanged once progress reaches 25. The script can therefore
 * run several times per page, and its window[name] check keeps it from redefining a name. A page
 * call returns through onJsPrompt to handleBridgePrompt, which finds a method by name and argument
 * count, converts the arguments, invokes the method and returns its toString() to prompt().
 */
package com.qihoo.mall.web.view.js

import android.graphics.Bitmap
import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Method

/**
 * The clients and JavaScript interfaces of a WebView below API 17, where the platform's
 * addJavascriptInterface lets page script reach every public method of the object. The interfaces
 * are kept here instead: each loaded page gets a script that defines window[name] with one function
 * per @JavascriptInterface method, and such a function calls prompt() with the call as JSON, which
 * the chrome client answers by invoking the method. Every other callback goes on to the client
 * that the WebView's owner set.
 */
class WebClients {
    /**
     * Keyed by the name the page sees; insertion order sets the order in which the script defines
     * them, and adding an existing name replaces its object.
     */
    private val interfaces = LinkedHashMap<String, Any>()
    private val viewClient = ViewClient()
    private val chromeClient = ChromeClient()

    fun viewClient(): ViewClient = viewClient

    fun chromeClient(): ChromeClient = chromeClient

    /**
     * The object is looked up again on every call, so replacing it under a name already defined in
     * the page redirects later calls without reinjecting.
     */
    fun addInterface(any: Any, name: String) {
        synchronized(interfaces) { interfaces[name] = any }
    }

    /**
     * The page keeps the functions already defined; their calls are refused from now on.
     */
    fun removeInterface(name: String) {
        synchronized(interfaces) { interfaces.remove(name) }
    }

    /**
     * getMethods returns public methods, inherited ones included, so annotated methods of
     * superclasses count too; overloads share one page function and are told apart only by
     * argument count when called.
     */
    private fun bridgeMethods(any: Any): List<Method> =
        any.javaClass.methods.filter { it.isAnnotationPresent(JavascriptInterface::class.java) }

    /**
     * Defines each interface on the page once; a page already holding window[name] is left as is.
     */
    private fun injectInterfaces(view: WebView?) {
        if (view == null) return
        // The script is built from a copy, so the lock is not held while reflection and loadUrl
        // run.
        val snapshot = synchronized(interfaces) { LinkedHashMap(interfaces) }
        if (snapshot.isEmpty()) return
        // A javascript: URL runs the whole script in the current page with one loadUrl; for name
        // app with method buy it builds if(!window["app"]){var
        // o={};o["buy"]=function(){...};window["app"]=o;}.
        val script = StringBuilder("javascript:(function(){")
        for ((name, any) in snapshot) {
            // quote returns a double-quoted, escaped literal, so quotes or backslashes in a name
            // stay inside the JavaScript string.
            val quotedName = JSONObject.quote(name)
            script.append("if(!window[").append(quotedName).append("]){var o={};")
            for (methodName in bridgeMethods(any).map { it.name }.distinct()) {
                val quotedMethod = JSONObject.quote(methodName)
                // arguments is copied into a real array so that JSON.stringify writes it as a JSON
                // array; the function returns whatever prompt() returns.
                script.append("o[").append(quotedMethod).append("]=function(){return prompt(")
                    .append(JSONObject.quote(PROMPT_PREFIX))
                    .append("+JSON.stringify({obj:").append(quotedName)
                    .append(",func:").append(quotedMethod)
                    .append(",args:Array.prototype.slice.call(arguments)}));};")
            }
            script.append("window[").append(quotedName).append("]=o;}")
        }
        script.append("})()")
        view.loadUrl(script.toString())
    }

    /**
     * Answers a prompt sent by an injected function. Returns false for any other prompt.
     */
    private fun handleBridgePrompt(message: String?, result: JsPromptResult?): Boolean {
        // Any prompt without the prefix is left for the owner's client.
        if (message == null || !message.startsWith(PROMPT_PREFIX)) return false
        var answer: String? = null
        try {
            // For the message iotmall-js-bridge:{"obj":"app","func":"add","args":[1,2]}, this
            // selects object app, and only a method add with exactly two parameters can match.
            val call = JSONObject(message.substring(PROMPT_PREFIX.length))
            val target = synchronized(interfaces) { interfaces[call.getString("obj")] }
            val args = call.optJSONArray("args") ?: JSONArray()
            val method = target?.let { any ->
                bridgeMethods(any).firstOrNull {
                    // The first method getMethods lists with this name and arity wins; two
                    // overloads of equal arity are not told apart.
                    it.name == call.getString("func") && it.parameterTypes.size == args.length()
                }
            }
            // An unknown object, an unknown method or a wrong argument count leaves answer null,
            // but the prompt is still confirmed and consumed.
            if (target != null && method != null) {
                val values = Array(args.length()) { toParameter(args.opt(it), method.parameterTypes[it]) }
                answer = method.invoke(target, *values)?.toString()
            }
        } catch (e: Exception) {
            // Bad JSON, a failed conversion or an exception thrown by the invoked method all end
            // here, before answer is set, so the page receives null.
            e.printStackTrace()
        }
        // Confirming releases the page's blocked prompt() call with the answer; returning true
        // keeps the default prompt dialog from showing.
        result?.confirm(answer)
        return true
    }

    /**
     * JSON numbers arrive as Integer, Long or Double and are narrowed through Number, so 2.7
     * passed to an int parameter becomes 2. A JSON string for a numeric parameter fails the cast,
     * null for a primitive throws, and any other value that is not an instance of the type is
     * passed as its text.
     */
    private fun toParameter(value: Any?, type: Class<*>): Any? {
        if (value == null || value == JSONObject.NULL) {
            if (type.isPrimitive) throw IllegalArgumentException("null for $type")
            return null
        }
        return when (type) {
            String::class.java -> value.toString()
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> (value as Number).toInt()
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> (value as Number).toLong()
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> (value as Number).toDouble()
            Float::class.javaPrimitiveType, Float::class.javaObjectType -> (value as Number).toFloat()
            // Only JSON true or false pass; the string "true" fails the cast.
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> value as Boolean
            else -> if (type.isInstance(value)) value else value.toString()
        }
    }

    /**
     * Forwards to the client given to set(), and defines the interfaces once a page has loaded.
     */
    inner class ViewClient : WebViewClient() {
        /**
         * Until set() is called, every callback falls back to the WebViewClient default.
         */
        private var client: WebViewClient? = null

        fun set(client: WebViewClient) {
            this.client = client
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return client?.shouldOverrideUrlLoading(view, url) ?: super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // When a client is set, its call yields Unit, which is non-null, so super runs only
            // when no client is set; the Boolean callbacks fall back the same way.
            client?.onPageStarted(view, url, favicon) ?: super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // Injection comes before the owner's callback.
            injectInterfaces(view)
            client?.onPageFinished(view, url) ?: super.onPageFinished(view, url)
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            client?.onLoadResource(view, url) ?: super.onLoadResource(view, url)
        }

        @Deprecated("Deprecated in Java")
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            client?.onReceivedError(view, errorCode, description, failingUrl)
                ?: super.onReceivedError(view, errorCode, description, failingUrl)
        }

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            client?.doUpdateVisitedHistory(view, url, isReload) ?: super.doUpdateVisitedHistory(view, url, isReload)
        }
    }

    /**
     * Forwards to the client given to set(), answering the interfaces' prompts first.
     */
    inner class ChromeClient : WebChromeClient() {
        private var client: WebChromeClient? = null

        fun set(client: WebChromeClient) {
            this.client = client
        }

        /**
         * From 25 onward, every further update injects again; for example, 30, 70 and 100 each
         * load the script.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // Defined early too, so scripts that run while the page still loads find them.
            if (newProgress >= EARLY_INJECT_PROGRESS) injectInterfaces(view)
            client?.onProgressChanged(view, newProgress) ?: super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            client?.onReceivedTitle(view, title) ?: super.onReceivedTitle(view, title)
        }

        override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
            client?.onReceivedIcon(view, icon) ?: super.onReceivedIcon(view, icon)
        }

        override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
            // Bridge prompts are answered here, so the owner's client never sees a message with
            // the prefix.
            if (handleBridgePrompt(message, result)) return true
            return client?.onJsPrompt(view, url, message, defaultValue, result)
                ?: super.onJsPrompt(view, url, message, defaultValue, result)
        }

        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            return client?.onJsAlert(view, url, message, result) ?: super.onJsAlert(view, url, message, result)
        }

        override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            return client?.onJsConfirm(view, url, message, result) ?: super.onJsConfirm(view, url, message, result)
        }

        override fun onJsBeforeUnload(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            return client?.onJsBeforeUnload(view, url, message, result)
                ?: super.onJsBeforeUnload(view, url, message, result)
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            return client?.onConsoleMessage(consoleMessage) ?: super.onConsoleMessage(consoleMessage)
        }

        override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
            return client?.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
                ?: super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
        }

        override fun onCloseWindow(window: WebView?) {
            client?.onCloseWindow(window) ?: super.onCloseWindow(window)
        }
    }

    private companion object {
        /**
         * The injected functions put this in front of the JSON, and handleBridgePrompt checks for
         * it and strips it.
         */
        const val PROMPT_PREFIX = "iotmall-js-bridge:"
        /**
         * Progress percentage at which onProgressChanged starts injecting.
         */
        const val EARLY_INJECT_PROGRESS = 25
    }
}
