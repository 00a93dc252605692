/*
 * Tests SimpleRequest against a MockWebServer. The builder posts a form carrying the common params
 * built from AccountStorage, and the errno in the JSON body decides between onSuccess and onError.
 * Both callbacks write into the result and error fields, which post() polls while it idles the
 * main looper. Other tests check that asArray rewraps a top-level data list, and that
 * AccountStorage saving and clearing is reflected by CommonParams.refresh.
 */
package com.qihoo.mall.common

import android.os.Looper
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.util.AppInfo
import com.qihoo.mall.common.network.simple.CommonParams
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo360.accounts.QihooAccount
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SimpleRequestTest {
    data class Cart(val count: Int)
    data class Carts(val carts: List<Cart>)

    private val server = MockWebServer()
    /**
     * Only the callback sets these. post() stops waiting as soon as either one is non-null, and
     * both start null in every test because each test gets a new instance.
     */
    private var result: SimpleResult<*>? = null
    private var error: HttpError? = null
    private val callback = object : ResponseCallback<Any> {
        override fun onSuccess(r: SimpleResult<Any>) { result = r }
        override fun onError(e: HttpError) { error = e }
    }

    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() = server.shutdown()

    /**
     * Each call enqueues exactly one response, so it serves one request. The configure block runs
     * after the url and callback are set, letting a test add options such as asArray before
     * buildPost.
     */
    private fun post(cls: Class<*>, body: String, configure: SimpleRequest.Builder<Any>.() -> Unit = {}) {
        server.enqueue(MockResponse().setBody(body))
        SimpleRequest.Builder<Any>(RuntimeEnvironment.getApplication(), cls)
            .setUrl(server.url("/app/cartnum").toString()).setCallback(callback).apply(configure).buildPost()
        // Idling the main looper lets a callback posted there run. After 10 seconds the loop gives
        // up, leaving result and error null, so the test's !! fails.
        val end = System.currentTimeMillis() + 10_000
        while (result == null && error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun account() = QihooAccount("u", "1001", "qv", "tv", false, null)

    @Test
    fun postsTheCommonParamsWithTheAccountAndParsesTheData() {
        AccountStorage.saveAccount(account())
        post(Cart::class.java, """{"errno":0,"errmsg":"","data":{"count":3}}""")

        assertEquals(Cart(3), result!!.data)
        val sent = server.takeRequest()
        assertEquals("POST", sent.method)
        val form = sent.body.readUtf8()
        // Each expected key=value pair is looked up among the &-split fields, so field order is
        // free; the whole form is passed as the message for a readable failure.
        for (field in listOf("qid=1001", "Q=qv", "T=tv", "qikooapp=1", "version_name=1.0.0", "channel_name=${AppInfo.channel}")) {
            assertTrue(form, form.split('&').contains(field))
        }
        // The cookie joins Q and T with "; ", unlike the query string in the last test.
        assertEquals("Q=qv; T=tv", sent.getHeader("Cookie"))
    }

    @Test
    fun anErrnoOtherThanTheBusinessCodesIsAnError() {
        // Any errno other than 0 here reaches onError, carrying the errno as errorCode and errmsg
        // as the message.
        post(Cart::class.java, """{"errno":5,"errmsg":"库存不足","data":null}""")
        assertEquals(5, error!!.errorCode)
        assertEquals("库存不足", error!!.message)
    }

    @Test
    fun aBodyThatIsNoJsonIsAParseError() {
        post(Cart::class.java, "<html>")
        // A body that cannot be parsed as JSON is reported with the PARSE_FAIL code rather than an
        // errno.
        assertEquals(HttpError.ErrorCode.PARSE_FAIL.code, error!!.errorCode)
    }

    @Test
    fun asArrayMovesTheDataListUnderItsKey() {
        // asArray("carts") turns a data of [{"count":1},{"count":2}] into {"carts":[...]}, so it
        // parses into Carts(listOf(Cart(1), Cart(2))).
        post(Carts::class.java, """{"errno":0,"errmsg":"","data":[{"count":1},{"count":2}]}""") { asArray("carts") }
        assertEquals(Carts(listOf(Cart(1), Cart(2))), result!!.data)
    }

    @Test
    fun theAccountIsStoredEncryptedAndLogoutClearsItFromTheParams() {
        AccountStorage.saveAccount(account())
        assertTrue(AccountStorage.isLoggedIn())
        assertEquals("1001", AccountStorage.getQid())
        assertEquals("qv", AccountStorage.getAccount()!!.mQ)
        // No value in the preferences file named by the MD5 of "iot-mall-account" contains the qid
        // 1001 as plain text.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(
            com.qihoo.frame.utils.util.Md5Util.md5Text("iot-mall-account"), 0).all.values.any { "1001" in it.toString() })
        // toQueryString renders the saved Q and T as "Q=qv;T=tv;", each pair followed by a
        // semicolon.
        assertEquals("Q=qv;T=tv;", CommonParams.refresh()!!.toQueryString())

        AccountStorage.clearAccount()
        assertFalse(AccountStorage.isLoggedIn())
        assertNull(AccountStorage.getAccount())
        // After clearAccount, refresh yields an empty query string, and qid stays in the params as
        // an empty string rather than being removed.
        assertEquals("", CommonParams.refresh()!!.toQueryString())
        assertEquals("", CommonParams.getInstance()!!.getParams()["qid"])
    }
}
