/*
 * Singleton that sends HttpRequest objects through one shared OkHttpClient and keeps their calls
 * cancellable. execute builds the OkHttp Request tagged with the HttpRequest, adds the call to
 * pendingCalls and hands it to an HttpTask with this manager as listener. onResponse and onFailure
 * untrack the call, and onResponse also saves the response's Set-Cookie values into the jar.
 * cancel matches calls by tag identity in the dispatcher and in pendingCalls.
 */
package com.qihoo.frame.network

import android.net.Uri
import com.qihoo.frame.network.callback.HttpTask
import com.qihoo.frame.network.callback.RequestCallback
import com.qihoo.frame.network.cookie.CookieManager2
import com.qihoo.frame.network.cookie.MemoryCookieStore
import com.qihoo.frame.network.intercept.RequestInterceptors
import com.qihoo.frame.network.intercept.RetryInterceptor
import com.qihoo.frame.network.request.HttpRequest
import com.qihoo.frame.network.ssl.SslConfigurator
import com.qihoo.frame.network.ssl.StrictHostnameVerifier
import com.qihoo.frame.utils.log.Logger2
import okhttp3.Call
import okhttp3.Cookie
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class HttpManager private constructor() : RequestCallback {
    /**
     * Must stay declared before cookieJar, because property initializers run in declaration order
     * and cookieJar is built from this store.
     */
    private var cookieStore = MemoryCookieStore()
    /**
     * Weak references let finished calls be garbage collected. Every access to this set happens
     * inside synchronized(pendingCalls).
     */
    private val pendingCalls = HashSet<WeakReference<Call?>>()
    private var cookieJar = CookieManager2(cookieStore)
    /**
     * Set by the init block at the end of the class, which runs after cookieJar exists so
     * createClient can use it.
     */
    private var client: OkHttpClient

    private fun snapshot(calls: Set<WeakReference<Call?>>): Set<WeakReference<Call?>> {
        synchronized(pendingCalls) { return HashSet(calls) }
    }

    private fun addCall(call: Call?) {
        if (call != null) {
            synchronized(pendingCalls) { pendingCalls.add(WeakReference(call)) }
        }
    }

    private fun removeCall(call: Call?) {
        // Also prunes references whose call has already been collected. The === comparison matches
        // the exact Call object.
        synchronized(pendingCalls) { pendingCalls.removeAll { it.get() == null || it.get() === call } }
    }

    /**
     * Copies the set under the lock, then cancels, outside the lock, every call whose tag is this
     * exact HttpRequest; buildRequest sets that tag.
     */
    private fun cancelCalls(tag: HttpRequest<*>) {
        val calls = snapshot(pendingCalls)
        val callsList = calls.mapNotNull { it.get() }
        val needCancel = callsList.filter {
            tag === it.request().tag()
        }
        needCancel.forEach { it.cancel() }
    }

    private fun createClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(15000L, TimeUnit.MILLISECONDS)
        builder.readTimeout(15000L, TimeUnit.MILLISECONDS)
        builder.writeTimeout(15000L, TimeUnit.MILLISECONDS)
        builder.followSslRedirects(true)
        // OkHttp's own retry is turned off. Retries are left to RetryInterceptor, which
        // buildRequest configures for each request.
        builder.retryOnConnectionFailure(false)
        builder.addInterceptor(RetryInterceptor.getInstance())
        builder.cookieJar(cookieJar)
        SslConfigurator.configureClient(builder)
        builder.hostnameVerifier(StrictHostnameVerifier())
        return builder.build()
    }

    override fun onFailure(request: HttpRequest<*>?, call: Call?, e: Exception?) {
        removeCall(call)
    }

    override fun onResponse(request: HttpRequest<*>?, call: Call?, response: Response?) {
        removeCall(call)
        request?.also {
            response?.also {
                // Cookies are stored against the request's original URL, not against the
                // response's URL after any redirects.
                val requestUrl = request.getUrl().let { toHttpUrl(it) }
                val cookies = Cookie.parseAll(requestUrl, it.headers())
                if (cookies.isEmpty()) {
                    return
                }
                client.cookieJar().saveFromResponse(requestUrl, cookies)
            }
        }
    }

    companion object {

        @Volatile
        private var instance: HttpManager? = null

        var cookieHeader = "Cookie"
            private set

        private var userAgentHeader = "User-Agent"

        /**
         * double check
         */
        fun getInstance(): HttpManager {
            // The fast path does a single volatile read. The second check under the lock stops two
            // racing threads from each building a manager.
            var h = instance
            if (h == null) {
                synchronized(this) {
                    h = instance
                    if (h == null) {
                        h = HttpManager()
                        instance = h
                    }
                }
            }
            return h!!
        }

        /**
         * Failures while building or starting the call are not thrown. They go to
         * request.notifyError as an HttpError with code UNKNOWN.
         */
        fun execute(request: HttpRequest<*>) {
            val client = getInstance().client
            try {
                val queuedCall = buildRequest(request)
                // the Cookie header carries session values, so it stays out of the log
                Logger2.debug("HttpClient", "request = $queuedCall, headers = " + queuedCall.headers().newBuilder().removeAll(cookieHeader).build() + ", params = "
                        + request.getFormFields() + ", " + request.getFiles() + ", " + request.getFileLists())

                val call = client.newCall(queuedCall)

                val callback = HttpTask()
                callback.setRequest(request)

                // The call is tracked before it starts, so cancel can reach it even before it
                // appears in the dispatcher.
                getInstance().addCall(call)

                callback.setListener(getInstance())
                callback.execute(call)
            } catch (e: Exception) {
                request.notifyError(null, HttpError(e))
            }
        }

        /**
         * Looks in the dispatcher's queued and running calls and in pendingCalls, matching by tag
         * identity. Cancelling a call twice does no harm in OkHttp.
         */
        fun cancel(request: HttpRequest<*>) {
            val dispatcher = getInstance().client.dispatcher()
            if (dispatcher != null) {
                val queuedCalls = dispatcher.queuedCalls()
                    .filter { request === it.request().tag() }
                queuedCalls.forEach { it.cancel() }
                val runningCalls = dispatcher.runningCalls()
                    .filter { request === it.request().tag() }
                runningCalls.forEach { it.cancel() }
            }
            getInstance().cancelCalls(request)
        }

        /**
         * Splits on ';' only and trims each piece, so attributes stay as their own pieces: "a=1;
         * secure" gives ["a=1", "secure"].
         */
        private fun splitCookies(mergedCookies: String): List<String> {
            // ex. "key1=value1; domain=www.example.com; secure , key2=value2; path=/"
            val cookies = ArrayList(mergedCookies.split(";"))
            for (i in cookies.indices) {
                cookies[i] = cookies[i].trim()
            }
            return cookies
        }

        /**
         * Later pieces win and move to the end, and pieces without '=' are skipped. Example: [a=1,
         * b=2] merged with [a=3] becomes [b=2, a=3].
         */
        private fun mergeCookies(cookies: ArrayList<String>, cookiesToAdd: List<String>) {
            for (cookieToAdd in cookiesToAdd) {
                if (!cookieToAdd.contains("=")) {
                    continue
                }
                val index = indexOfCookie(cookieToAdd, cookies)
                if (index > -1) {
                    cookies.removeAt(index)
                }
                cookies.add(cookieToAdd)
            }
        }

        private fun indexOfCookie(cookie: String, cookies: List<String>): Int {
            val len = cookies.size
            for (i in 0 until len) {
                if (cookieName(cookie) == cookieName(cookies[i])) {
                    return i
                }
            }
            return -1
        }

        /**
         * The name is the text before the first '=', so an '=' inside a value does not affect
         * matching.
         */
        private fun cookieName(cookie: String): String {
            return cookie.split("=")[0]
        }

        /**
         * An empty list gives an empty string, which buildRequest still sends as the Cookie value.
         */
        private fun joinCookies(cookies: List<String>): String {
            val cookieBuilder = StringBuffer()
            val len = cookies.size
            for (i in 0 until len) {
                val cookie = cookies[i]
                cookieBuilder.append(cookie)
                if (i != cookies.size - 1) {
                    cookieBuilder.append("; ")
                }
            }
            return cookieBuilder.toString()
        }

        /**
         * recordRequest runs before anything is read from the request. The User-Agent and Cookie
         * from the request's own headers are replaced by the shared agent and the merged cookie
         * string.
         */
        private fun buildRequest(request: HttpRequest<*>): Request {
            recordRequest(request)
            val builder = Request.Builder()
            builder.url(buildUrl(request))
            builder.tag(request)
            builder.headers(request.buildHeaders())
            builder.removeHeader(userAgentHeader)
                .addHeader(userAgentHeader, UserAgent.userAgent)
            // The request's own Cookie header is not lost, because buildCookieHeader merges it in
            // last.
            builder.removeHeader(cookieHeader)
                .addHeader(cookieHeader, buildCookieHeader(request))
            when (request.getMethod()) {
                HttpRequest.HttpMethod.GET -> builder.get()
                HttpRequest.HttpMethod.POST -> builder.post(request.buildBody())
            }
            val r = builder.build()
            val retryInterceptor = RetryInterceptor.getInstance()
            retryInterceptor.setRetryCount(r, request.getRetries())
            return r
        }

        private fun buildUrl(request: HttpRequest<*>): String {
            val oldUri = Uri.parse(request.getUrl())
            val newUrl = String.format("%s://%s%s", oldUri.scheme, oldUri.encodedAuthority, oldUri.encodedPath)
            val paramKeys = oldUri.queryParameterNames
            val builder = Uri.Builder()
            builder.encodedPath(newUrl)
            for (key in paramKeys) {
                for (value in oldUri.getQueryParameters(key)) {
                    builder.appendQueryParameter(key, value)
                }
            }
            if (!request.getParams().isNullOrEmpty()) {
                for ((key, value) in request.getParams()!!) {
                    builder.appendQueryParameter(key, value)
                }
            }
            return builder.toString()
        }

        private fun recordRequest(request: HttpRequest<*>) {
            val instance = RequestInterceptors.getInstance()
            instance.dispatchRequest(request)
        }

        /**
         * Merges three sources, each overriding same-named cookies from the earlier ones: the
         * client's jar for this URL, then getCookieHeader, then a Cookie entry in getHeaders.
         * Example: jar "sid=1; a=2" followed by "sid=9" gives "a=2; sid=9".
         */
        private fun buildCookieHeader(request: HttpRequest<*>): String {
            val cookies = ArrayList<String>()
            val requestUrl = request.getUrl().let { toHttpUrl(it) }

            //copy cookies from cookiejar
            val requestCookies = cookieHeaderFor(getInstance().client, requestUrl)
            if (!requestCookies.isNullOrEmpty()) {
                mergeCookies(cookies, splitCookies(requestCookies))
            }

            // override session cookies if necessary
            val requestObj = request.getCookieHeader()
            if (!requestObj.isNullOrEmpty()) {
                mergeCookies(cookies, splitCookies(requestObj))
            }

            // override cookies if necessary
            val requestStr = request.getHeaders()?.get(cookieHeader)
            if (!requestStr.isNullOrEmpty()) {
                mergeCookies(cookies, splitCookies(requestStr))
            }
            return joinCookies(cookies)
        }
    }

    init {
        client = createClient()
    }
}
