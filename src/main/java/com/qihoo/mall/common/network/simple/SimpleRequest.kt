/*
 * Sends a GET or POST and parses a JSON envelope of errno, errmsg and a data field into a
 * SimpleResult<T> for a ResponseCallback. The Builder collects the URL, parameters, files and a
 * parse mode; build() or buildPost() then makes the request, merges CommonParams, shows a
 * LoadingDialog if asked, starts it with HttpManager.execute and returns it. handleResponse
 * dismisses the dialog, reads the body, picks the parse by parseType, and delivers either a result
 * or an HttpError. The request is its own HttpCallback: onSuccess lets a set of business codes
 * through to the callback and turns every other code into an error. When the context is a
 * LifecycleOwner, the request observes it, cancels itself on ON_DESTROY and stops observing once
 * it finishes.
 */
package com.qihoo.mall.common.network.simple

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.network.HttpCallback
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.network.HttpManager
import com.qihoo.frame.network.ThreadUtils2
import com.qihoo.frame.network.request.HttpRequest
import com.qihoo.frame.utils.log.Logger2
import com.qihoo.frame.utils.util.GsonUtil
import com.qihoo.mall.common.iService.ILogin
import com.qihoo.mall.common.ui.dialog2.LoadingDialog
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject

/**
 * responseClass arrives untyped and is cast to Class<T> in init; the callback may be null, in
 * which case results are only logged.
 */
class SimpleRequest<T> private constructor(
    responseClass: Class<*>,
    method: HttpRequest.HttpMethod,
    url: String,
    callback: ResponseCallback<T>?
) : HttpRequest<SimpleResult<T>?>(method, url, null), LifecycleObserver, HttpCallback<SimpleResult<T>?> {
    /**
     * Class handed to GsonUtil.fromJson; with parseType 1 or 2 it must describe the whole
     * envelope, otherwise only the data field.
     */
    private val responseClass: Class<T>
    /**
     * JSON key holding the payload, copied from Builder.dataKey.
     */
    private var dataField = "data"
    private var responseCallback: ResponseCallback<T>?
    // 0: parse the data field, 1/2: move the data array/object under wrapKey and parse the whole body, 3: keep the data field as a string
    private var parseType = 0
    /**
     * Gates both showing and dismissing the dialog.
     */
    private var loadingEnabled = false
    private var context: Context? = null
    /**
     * Used only by parseType 1 and 2; null or blank leaves the JSON as received.
     */
    private var wrapKey: String? = null

    /**
     * Stores the context before calling registerLifecycle, which reads it.
     */
    private fun attachContext(context: Context?) {
        this.context = context
        registerLifecycle()
    }

    /**
     * Shows the dialog on the main thread when a context is set and loading is enabled; both build
     * paths call it just before HttpManager.execute.
     */
    private fun buildFormBody() {
        if (context == null) {
            return
        }
        if (!loadingEnabled) {
            return
        }
        ThreadUtils2.runOnMainThread(Runnable { LoadingDialog.showFor(context!!) })
    }

    /**
     * Dismisses the dialog under the same checks; handleResponse calls it first and onError calls
     * it again.
     */
    private fun buildMultipartBody() {
        if (context == null) {
            return
        }
        if (!loadingEnabled) {
            return
        }
        ThreadUtils2.runOnMainThread(Runnable { LoadingDialog.dismissFor(context!!) })
    }

    /**
     * Only a context that is a LifecycleOwner is observed; addObserver runs on the thread that
     * calls build.
     */
    private fun registerLifecycle() {
        if (context != null && context is LifecycleOwner) {
            (context as LifecycleOwner).lifecycle.addObserver(this)
        }
    }

    /**
     * Removal is posted to the main thread; it runs from both onError and onSuccess, so a finished
     * request stops waiting for ON_DESTROY.
     */
    private fun unregisterLifecycle() {
        val owner = context as? LifecycleOwner ?: return
        ThreadUtils2.runOnMainThread(Runnable { owner.lifecycle.removeObserver(this) })
    }

    /**
     * Reached for transport and parse failures; a business code outside the accepted set takes the
     * onSuccess path and is turned into an error there.
     */
    override fun onError(error: HttpError) {
        unregisterLifecycle()
        buildMultipartBody()
        Logger2.debug(
            "SimpleRequest", "onFailure [" + getUrl() + "]:" + error.errorCode.toString() + "==" + error.message
        )
        if (responseCallback != null) {
            responseCallback!!.onError(error)
        }
    }

    override fun onSuccess(t: SimpleResult<T>?) {
        unregisterLifecycle()
        // A null result only unregisters; no callback is made.
        if (t == null) {
            return
        }
        val code = t.code
        // These business codes reach responseCallback.onSuccess, not onError, so callers must check
        // t.code themselves. Any other code becomes an HttpError carrying the server message.
        if (code == HttpError.ErrorCode.SUCCESS.code || (code == HttpError.ErrorCode.LOGIN_FAIL.code) || code == HttpError.ErrorCode.PRODUCT_MISSING.code || code == HttpError.ErrorCode.ORDER_MANAGER_ALL_SOLD_OUT.code || code == HttpError.ErrorCode.ORDER_MANAGER_SOME_SOLD_OUT.code || code == HttpError.ErrorCode.ORDER_MANAGER_PRICE_CHANGED.code || code == HttpError.ErrorCode.ORDER_MANAGER_OVER_BUY.code || code == HttpError.ErrorCode.ORDER_MANAGER_GIFT_SOLD_OUT.code) {
            // For LOGIN_FAIL, account sync through the ILogin service runs before the callback
            // gets the result, and only when a context is set.
            if (t.code == HttpError.ErrorCode.LOGIN_FAIL.code) {
                val context = context
                if (context != null) {
                    ARouter.getInstance().navigation(ILogin::class.java).syncAccount(context)
                }
            }
            if (responseCallback != null) {
                responseCallback!!.onSuccess(t)
            }
            Logger2.debug("SimpleRequest", "onSuccess [" + getUrl() + "]:" + t.toString())
        } else {
            if (responseCallback != null) {
                // The server's errmsg and errno become the HttpError's message and code.
                responseCallback!!.onError(HttpError(t.message, t.code))
            }
            Logger2.debug("SimpleRequest", "onFailure [" + getUrl() + "]:" + t.code.toString() + "==" + t.message)
        }
    }

    public override fun handleResponse(call: Call?, response: Response) {
        buildMultipartBody()
        // With no registered callback the body is left unread; init registers this object.
        if (getCallback() == null) return
        if (response == null) {
            deliverError(call, HttpError(HttpError.ErrorCode.INVALID_VALUE.code))
            return
        }
        val body = response.body()
        if (body == null) {
            deliverError(
                call, HttpError(
                    resolveCode(
                        response, HttpError.ErrorCode.PARSE_FAIL.code
                    )
                )
            )
            return
        }
        try {
            // string() reads the whole body into memory, and a body can be read this way only
            // once.
            val jsonString = body.string()
            // A body that is not a JSON object throws here and is reported through the catch.
            val json = JSONObject(jsonString)
            // optInt gives 0 for a missing errno, and optString gives an empty string for a
            // missing errmsg or data key; an object or array under the data key comes back as its
            // JSON text.
            val errno = json.optInt("errno")
            val errmsg = json.optString("errmsg")
            val dataContent = json.optString(dataField)

            // Example with dataField "data" and body {"errno":0,"data":{"id":1}}: type 0 parses
            // {"id":1} into responseClass, type 3 returns the text {"id":1}, and type 2 parses the
            // whole envelope, with data renamed to wrapKey when one is set.
            val realData: Any? = when (parseType) {
                1 -> {
                    if (wrapKey != null && wrapKey!!.isNotBlank()) {
                        // This reads the dataField key. If it is not an
                        // array, getJSONArray throws and the request fails through the catch
                        // below. Example: {"errno":0,"data":[1]} with wrapKey "list" becomes
                        // {"errno":0,"list":[1]}.
                        val dataArray = json.getJSONArray(dataField)
                        json.remove(dataField)
                        json.put(wrapKey, dataArray)
                    }
                    GsonUtil.fromJson(json.toString(), responseClass)
                }

                2 -> {
                    if (wrapKey != null && wrapKey!!.isNotBlank()) {
                        // getJSONObject throws when the data key is missing or holds a non-object,
                        // failing the request through the catch.
                        val dataObject = json.getJSONObject(dataField)
                        json.remove(dataField)
                        json.put(wrapKey, dataObject)
                    }
                    GsonUtil.fromJson(json.toString(), responseClass)
                }

                // The data text is kept as is, so the result holds a String whatever T is.
                3 -> dataContent
                else -> GsonUtil.fromJson(dataContent, responseClass)
            }

            // The cast is unchecked under erasure, so a type mismatch shows up only where the
            // caller reads the data.
            val t = SimpleResult<T>(errno, errmsg, realData as T)
            deliverResult(call, t)
        } catch (e: Exception) {
            // Any JSON or Gson exception is logged and delivered as an error, with PARSE_FAIL
            // given to resolveCode as the fallback.
            Logger2.error("SimpleRequest", "exception = $e")
            deliverError(
                call, HttpError(
                    resolveCode(
                        response, HttpError.ErrorCode.PARSE_FAIL.code
                    )
                )
            )
        }
    }

    /**
     * Cancels the request through HttpManager when the observed owner is destroyed before the
     * request finished.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        HttpManager.cancel(this)
    }

    companion object {}

    init {
        this.responseCallback = callback
        // Every request carries Connection: close.
        addHeader("Connection", "close")

        this.responseClass = responseClass as Class<T>

        // Registers this object as the callback, which handleResponse checks before doing any
        // work.
        setCallback(this)
    }

    /**
     * clazz defaults to Any, so without it Gson is given Any::class; the callback can be set here
     * or with setCallback.
     */
    class Builder<T>(context: Context?, clazz: Class<out T> = Any::class.java as Class<out T>, callback: ResponseCallback<*>? = null) {
        private var callback: ResponseCallback<*>? = null
        private lateinit var url: String
        private var context: Context? = null
        private var parseType = 0
        private var wrapKey: String? = null
        /**
         * Passed to setForceMultipart in both build paths; isMultiPart sets it.
         */
        private var cacheEnabled = false
        private var loadingEnabled = false
        private var responseClass: Class<*>
        /**
         * Filled by addHeader and addParam, then merged with CommonParams' values; build() sends
         * them with addParams and buildPost() as form fields, never as HTTP headers.
         */
        private val headers = HashMap<String, String>()
        /**
         * Each entry is added with addFile, only in buildPost; build() ignores it.
         */
        private val params = HashMap<String, String>()
        /**
         * Each entry is added with addFileList, only in buildPost.
         */
        private val headerLists = HashMap<String, List<String>>()
        private var dataKey = "data"

        fun setCallback(callback: ResponseCallback<*>?): Builder<T> {
            this.callback = callback
            return this
        }

        fun setUrl(url: String): Builder<T> {
            this.url = url
            return this
        }

        fun addHeader(key: String, value: String): Builder<T> {
            headers[key] = value
            return this
        }

        fun setHeaderList(key: String, values: List<String>): Builder<T> {
            // Clears earlier lists, so only this key remains; addParam(key, files) adds without
            // clearing.
            headerLists.clear()
            headerLists[key] = values
            return this
        }

        /**
         * Replaces all params; the default empty map clears them.
         */
        fun setParams(params: HashMap<String, String> = HashMap()): Builder<T> {
            this.params.clear()
            this.params.putAll(params)
            return this
        }

        fun setCacheEnabled(enabled: Boolean): Builder<T> {
            this.cacheEnabled = enabled
            return this
        }

        fun setDataKey(key: String): Builder<T> {
            this.dataKey = key
            return this
        }

        fun setLoadingEnabled(enabled: Boolean): Builder<T> {
            this.loadingEnabled = enabled
            return this
        }

        /**
         * With no wrapKey, the whole envelope is parsed into responseClass unchanged.
         */
        fun asArray(wrapKey: String? = null): Builder<T> {
            this.parseType = 1
            this.wrapKey = wrapKey
            return this
        }

        fun asObject(wrapKey: String? = null): Builder<T> {
            this.parseType = 2
            this.wrapKey = wrapKey
            return this
        }

        /**
         * wrapKey is left as set, but parseType 3 never reads it.
         */
        fun asString(): Builder<T> {
            this.parseType = 3
            return this
        }

        private fun applyParams(request: SimpleRequest<*>) {
            if (params.isNotEmpty()) {
                for (entry in params.entries) {
                    request.addFile(entry.key, entry.value)
                }
            }
        }

        /**
         * Makes build() hand off to buildPost; set by isPost, isMultiPart and get.
         */
        private var post = false

        // The chain form of the setters above (the reviews' calls); build() then sends a POST once
        // isPost(true) or isMultiPart(true) asked for one.
        fun url(url: String) = setUrl(url)
        fun addParam(key: String, value: String) = addHeader(key, value)
        fun addParam(key: String, files: List<String>) = apply { headerLists[key] = files }
        fun callback(callback: ResponseCallback<*>?) = setCallback(callback)
        /**
         * Only clears the POST flag; nothing is sent until build.
         */
        fun get() = isPost(false)
        fun isPost(post: Boolean) = apply { this.post = post }
        /**
         * Sets forced multipart and POST together, so isMultiPart(false) also makes build() send a
         * GET.
         */
        fun isMultiPart(multiPart: Boolean) = setCacheEnabled(multiPart).isPost(multiPart)

        /**
         * The request has already started when it is returned; it is the same object that
         * onDestroy passes to HttpManager.cancel.
         */
        fun build(): SimpleRequest<*> {
            if (post) return buildPost()
            val request = SimpleRequest<Any>(responseClass, HttpRequest.HttpMethod.GET, url, callback as ResponseCallback<Any>?)
            request.setForceMultipart(cacheEnabled)

            // Merging into headers changes the builder, so a second build() resends the merged
            // values.
            CommonParams.refresh()?.let { params ->
                request.addHeader(HttpManager.cookieHeader, params.toQueryString())
                headers.putAll(params.getParams())
            }

            request.addParams(headers)

            // These fields are set before attachContext and buildFormBody, which read the context
            // and loadingEnabled.
            request.dataField = dataKey
            request.parseType = parseType
            request.wrapKey = wrapKey
            request.loadingEnabled = loadingEnabled
            request.attachContext(context)
            request.buildFormBody()

            HttpManager.execute(request)
            return request
        }

        /**
         * Public, so it can be called directly and sends a POST whatever the post flag says;
         * unlike build(), it adds form fields, files and file lists.
         */
        fun buildPost(): SimpleRequest<*> {
            val request =
                SimpleRequest<Any>(responseClass, HttpRequest.HttpMethod.POST, url, callback as ResponseCallback<Any>?)
            request.setForceMultipart(cacheEnabled)

            CommonParams.refresh()?.let { params ->
                request.addHeader(HttpManager.cookieHeader, params.toQueryString())
                headers.putAll(params.getParams())
            }

            request.addFormFields(headers)
            applyParams(request)
            applyHeaderLists(request)

            request.dataField = dataKey
            request.parseType = parseType
            request.wrapKey = wrapKey
            request.loadingEnabled = loadingEnabled
            request.attachContext(context)
            request.buildFormBody()
            HttpManager.execute(request)
            return request
        }

        private fun applyHeaderLists(request: SimpleRequest<*>) {
            if (headerLists.isNotEmpty()) {
                for (entry in headerLists.entries) {
                    request.addFileList(entry.key, entry.value)
                }
            }
        }

        /**
         * Copies the constructor arguments into the private fields that the build methods read.
         */
        init {
            this.context = context
            this.responseClass = clazz
            this.callback = callback
        }
    }
}
