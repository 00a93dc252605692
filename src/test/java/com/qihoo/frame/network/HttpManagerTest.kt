/*
 * Tests HttpManager and its network helpers against a MockWebServer that each test starts fresh
 * and shuts down. TextRequest writes the body or the error into the result and error fields from
 * its callback, and await idles the main looper until one is set, since delivery happens on the
 * main thread. Further tests use the RetryInterceptor singleton on a plain OkHttpClient and
 * MemoryCookieStore on its own.
 */
package com.qihoo.frame.network

import android.os.Looper
import com.qihoo.frame.network.cookie.MemoryCookieStore
import com.qihoo.frame.network.intercept.RetryInterceptor
import com.qihoo.frame.network.request.HttpRequest
import okhttp3.Call
import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HttpManagerTest {
    private val server = MockWebServer()
    private var result: String? = null
    private var error: HttpError? = null

    /** Reads the body as text, or reports the HTTP status as an error, as the app's requests do. */
    private inner class TextRequest(method: HttpMethod, url: String) : HttpRequest<String>(method, url,
        object : HttpCallback<String> {
            override fun onSuccess(data: String) { result = data }
            override fun onError(e: HttpError) { error = e }
        }) {
        override fun handleResponse(call: Call?, response: Response) {
            // Any code other than SUCCESS, such as a 404 status, is delivered as an HttpError with
            // that code.
            val code = resolveCode(response, HttpError.ErrorCode.SUCCESS.code)
            if (code == HttpError.ErrorCode.SUCCESS.code) deliverResult(call, response.body()!!.string())
            else deliverError(call, HttpError(code))
        }
    }

    @Before
    fun setUp() {
        server.start()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Returns after 10 s even without a result; the assertions that follow then fail on null.
     */
    private fun await() {
        val end = System.currentTimeMillis() + 10_000
        while (result == null && error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun postsFormAndParamsAndDeliversTheResultOnTheMainThread() {
        server.enqueue(MockResponse().setBody("done"))
        // The URL already has a query, so addParam must append to it (from=app&id=42), while the
        // form field goes in the POST body.
        val request = TextRequest(HttpRequest.HttpMethod.POST, server.url("/cart/add?from=app").toString())
        request.addParam("id", "42").addFormFields(mapOf("count" to "2")).addHeader("X-Sign", "abc")
        HttpManager.execute(request)
        await()

        assertEquals("done", result)
        val sent = server.takeRequest()
        assertEquals("/cart/add?from=app&id=42", sent.path)
        assertEquals("count=2", sent.body.readUtf8())
        assertEquals("abc", sent.getHeader("X-Sign"))
    }

    @Test
    fun sendsBackTheCookiesAServerSetAndLetsTheRequestOverrideThem() {
        server.enqueue(MockResponse().addHeader("Set-Cookie", "Q=abc; Path=/").addHeader("Set-Cookie", "T=1; Path=/").setBody("1"))
        server.enqueue(MockResponse().setBody("2"))
        HttpManager.execute(TextRequest(HttpRequest.HttpMethod.GET, server.url("/login").toString()))
        await()
        // Cleared so the second await waits for the second response instead of returning at once.
        result = null
        val second = TextRequest(HttpRequest.HttpMethod.GET, server.url("/me").toString())
        // The explicit T=2 replaces the stored T=1, while the stored Q=abc is still sent.
        second.addHeader("Cookie", "T=2")
        HttpManager.execute(second)
        await()

        server.takeRequest()
        assertEquals("Q=abc; T=2", server.takeRequest().getHeader("Cookie"))
    }

    @Test
    fun reportsAnHttpStatusAndAnUnreachableServerAsErrors() {
        server.enqueue(MockResponse().setResponseCode(404))
        HttpManager.execute(TextRequest(HttpRequest.HttpMethod.GET, server.url("/missing").toString()))
        await()
        assertEquals(404, error!!.errorCode)

        error = null
        val url = server.url("/gone").toString()
        // With the server down the connection fails, which must come back as REQUEST_FAIL, not an
        // HTTP status.
        server.shutdown()
        HttpManager.execute(TextRequest(HttpRequest.HttpMethod.GET, url))
        await()
        assertEquals(HttpError.ErrorCode.REQUEST_FAIL.code, error!!.errorCode)
    }

    @Test
    fun aCancelledRequestDeliversNothing() {
        // The delayed body keeps the call in flight while it is cancelled.
        server.enqueue(MockResponse().setBody("late").setBodyDelay(500, TimeUnit.MILLISECONDS))
        val request = TextRequest(HttpRequest.HttpMethod.GET, server.url("/slow").toString())
        HttpManager.execute(request)
        // Blocks until the server has the request, so the cancel hits a running call.
        server.takeRequest()
        HttpManager.cancel(request)
        // Runs the looper for a full second, past the 500 ms delay, so a late callback would have
        // set a field.
        val end = System.currentTimeMillis() + 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertNull(result)
        assertNull(error)
    }

    @Test
    fun retryInterceptorRetriesUntilASuccessAndOnlyForTheRequestItWasSetFor() {
        server.enqueue(MockResponse().setResponseCode(503))
        server.enqueue(MockResponse().setBody("ok"))
        // Never taken: the count is used up after the success, as the unchanged request count
        // shows.
        server.enqueue(MockResponse().setResponseCode(503))
        val client = OkHttpClient.Builder().addInterceptor(RetryInterceptor.getInstance()).build()
        val request = Request.Builder().url(server.url("/retry")).build()
        // The count is tied to this Request object; other requests through the same interceptor
        // get none.
        RetryInterceptor.getInstance().setRetryCount(request, 3)

        assertEquals("ok", client.newCall(request).execute().body()!!.string())
        // Two requests: the 503, then the retry that succeeded.
        assertEquals(2, server.requestCount)
        // The count was used up: the next pass makes no attempt.
        try {
            client.newCall(request).execute()
            throw AssertionError("expected an IOException")
        } catch (e: java.io.IOException) {
        }
        assertEquals(2, server.requestCount)
    }

    @Test
    fun memoryCookieStoreReplacesSameNamedCookiesPerHost() {
        val store = MemoryCookieStore()
        val url = HttpUrl.get("http://store.example/")
        store.saveCookies(url, listOf(Cookie.parse(url, "a=1")!!, Cookie.parse(url, "b=2")!!))
        // The second save replaces b=2 with b=3 and adds c, leaving a untouched.
        store.saveCookies(url, listOf(Cookie.parse(url, "b=3")!!, Cookie.parse(url, "c=4")!!))

        assertEquals("a=1; b=3; c=4", toCookieHeader(store.loadCookies(url)))
        // Cookies of one host are not sent to another; no cookies give an empty header.
        assertEquals("", toCookieHeader(store.loadCookies(HttpUrl.get("http://other.example/"))))
    }
}
