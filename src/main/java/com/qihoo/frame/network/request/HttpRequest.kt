/*
 * Describes one HTTP request and turns it into OkHttp pieces. Callers chain add methods that
 * lazily fill maps of headers, params, form fields and file paths, then buildHeaders and buildBody
 * turn them into Headers and a form or multipart RequestBody. Subclasses implement handleResponse
 * to parse a Response and report through deliverResult or deliverError. Those wrap the
 * HttpCallback call in a Runnable routed by callbackThread, and check the Call's cancellation when
 * the Runnable runs, not when it is queued.
 */
package com.qihoo.frame.network.request

import com.qihoo.frame.network.HttpCallback
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.network.ThreadUtils2
import com.qihoo.frame.network.escapeUnicode
import com.qihoo.frame.network.toCookieHeader
import java.io.File
import okhttp3.Call
import okhttp3.Cookie
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.Response

abstract class HttpRequest<T>(
    private var method: HttpMethod,
    private var url: String,
    private var callback: HttpCallback<T>?
) {
    private var retries = 1
    /**
     * Each map or list stays null until its first add call, so getters can return null and the
     * build code iterates with ?.forEach.
     */
    private var headers: HashMap<String, String>? = null
    private var params: HashMap<String, String>? = null
    private var formFields: HashMap<String, String>? = null
    private var cookies: ArrayList<Cookie>? = null
    private var files: HashMap<String, String>? = null
    private var fileLists: HashMap<String, List<String>>? = null
    /**
     * When true, buildBody produces multipart even with no files, sending plain form fields as
     * multipart parts.
     */
    private var forceMultipart = false
    private var callbackThread = CallbackThread.MAIN

    enum class HttpMethod {
        GET, POST
    }

    enum class CallbackThread {
        MAIN, ORIGIN, BACKGROUND
    }

    fun getRetries(): Int {
        return retries
    }

    fun getCookieHeader(): String? {
        return if (cookies != null) {
            toCookieHeader(cookies!!)
        } else {
            null
        }
    }


    /**
     * Returns requestCode only when the status equals ErrorCode.OK's code; any other status is
     * returned as is, and a null response yields INVALID_VALUE's code.
     */
    protected fun resolveCode(response: Response?, requestCode: Int): Int {
        return response?.let {
            if (response.code() == HttpError.ErrorCode.OK.code) {
                return@let requestCode
            }
            return@let response.code()
        } ?: HttpError.ErrorCode.INVALID_VALUE.code
    }

    fun addHeader(key: String, value: String): HttpRequest<T> {
        if (headers == null) {
            headers = HashMap()
        }
        headers!![key] = value
        return this
    }

    fun addParams(map: Map<String, String>): HttpRequest<T> {
        if (params == null) {
            params = HashMap()
        }
        params!!.putAll(map)
        return this
    }

    /**
     * An empty map returns early, so formFields stays null until a non-empty map arrives.
     */
    fun addFormFields(map: Map<String, String>): HttpRequest<T> {
        if (map.isEmpty()) {
            return this
        }
        if (formFields == null) {
            formFields = HashMap()
        }
        formFields!!.putAll(map)
        return this
    }

    fun addFile(key: String, value: String): HttpRequest<T> {
        if (files == null) {
            files = HashMap()
        }
        files!![key] = value
        return this
    }

    /**
     * Replaces any list already stored under the key instead of appending to it.
     */
    fun addFileList(key: String, value: List<String>): HttpRequest<T> {
        if (fileLists == null) {
            fileLists = HashMap()
        }
        fileLists!![key] = value
        return this
    }

    fun addParam(key: String, value: String): HttpRequest<T> {
        if (params == null) {
            params = HashMap()
        }
        params!![key] = value
        return this
    }

    fun getMethod(): HttpMethod {
        return method
    }

    fun getUrl(): String {
        return url
    }

    protected fun getCallback(): HttpCallback<T>? {
        return callback
    }

    fun getHeaders(): HashMap<String, String>? {
        return headers
    }

    fun getParams(): HashMap<String, String>? {
        return params
    }

    fun getFormFields(): HashMap<String, String>? {
        return formFields
    }

    fun getFiles(): HashMap<String, String>? {
        return files
    }

    fun getFileLists(): HashMap<String, List<String>>? {
        return fileLists
    }

    fun setForceMultipart(force: Boolean) {
        forceMultipart = force
    }

    fun buildHeaders(): Headers {
        val builder = Headers.Builder()
        headers?.forEach { (key, value) ->
            if (key.isNotBlank()) {
                // Blank keys are dropped; values pass through escapeUnicode, and blank values are
                // sent as an empty string.
                builder.add(key, escapeUnicode(value.ifBlank { "" }))
            }
        }
        return builder.build()
    }

    fun buildBody(): RequestBody {
        // A non-empty files or fileLists map, or forceMultipart, selects multipart; otherwise a
        // URL-encoded form body holds only formFields, so params never enter either body here.
        return if ((!files.isNullOrEmpty() || !fileLists.isNullOrEmpty()) || forceMultipart) {
            buildMultipartBody()
        } else {
            buildFormBody()
        }
    }

    protected fun setCallback(callback: HttpCallback<T>?) {
        this.callback = callback
    }

    fun notifyError(call: Call?, httpError: HttpError) {
        deliverError(call, httpError)
    }

    protected fun deliverResult(call: Call?, result: T) {
        val runnable = object : Runnable {
            override fun run() {
                // A null or canceled call drops the result, checked on the delivery thread at run
                // time.
                if (call != null && !call.isCanceled) {
                    getCallback()?.onSuccess(result)
                }
            }
        }
        dispatch(runnable)
    }

    abstract fun handleResponse(call: Call?, response: Response)

    protected fun deliverError(call: Call?, httpError: HttpError) {
        val runnable = object : Runnable {
            override fun run() {
                // Unlike deliverResult, a null call still delivers the error; only a canceled call
                // suppresses it.
                if (call == null || !call.isCanceled) {
                    getCallback()?.onError(httpError)
                }
            }
        }
        dispatch(runnable)
    }

    private fun buildMultipartBody(): RequestBody {
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
        files?.forEach { (key, value) ->
            if (key.isBlank() || value.isBlank()) return@forEach
            val file = File(value)
            if (!file.exists() || file.isDirectory) return@forEach
            builder.addFormDataPart(key, file.name, RequestBody.create(null, file))
        }
        fileLists?.forEach { (key, value) ->
            if (key.isBlank() || value.isEmpty()) return@forEach
            value.forEach { it ->
                val file = File(it)
                // This return@forEach targets the inner loop, so it skips only this path: a list
                // of a.jpg, missing.jpg and b.jpg yields two parts under the same key.
                if (!file.exists() || file.isDirectory) return@forEach
                builder.addFormDataPart(key, file.name, RequestBody.create(null, file))
            }
        }
        formFields?.forEach { (key, value) ->
            if (key.isBlank()) return@forEach
            // Form fields follow the file parts, with blank values sent as empty strings.
            builder.addFormDataPart(key, value.ifBlank { "" })
        }
        return builder.build()
    }

    private fun buildFormBody(): RequestBody {
        val builder = FormBody.Builder()
        formFields?.forEach { (key, value) ->
            if (key.isBlank()) return@forEach
            builder.add(key, value.ifBlank { "" })
        }
        return builder.build()
    }

    private fun dispatch(runnable: Runnable) {
        when (callbackThread) {
            CallbackThread.MAIN -> ThreadUtils2.runOnMainThread(runnable)
            // ORIGIN runs the callback on whatever thread called deliverResult or deliverError.
            CallbackThread.ORIGIN -> runnable.run()
            CallbackThread.BACKGROUND -> ThreadUtils2.submitTask(runnable)
        }
    }
}
