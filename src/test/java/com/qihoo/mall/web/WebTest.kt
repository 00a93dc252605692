/*
 * Tests how JumpActivity dispatches an incoming deep link or URL: as a jump action with its query
 * values, through the splash screen until the user has agreed, to BrowserActivity for an accepted
 * URL, or to nothing at all. Both open overloads build JumpActivity and then drain the main
 * looper, so whatever it posts has run before a test checks dialogs or started intents. Other
 * tests check that BrowserActivity loads the URL it is given and keeps the page the user moved on
 * to, and that the IRedirect service reached through ARouter opens URLs in the browser too.
 */
package com.qihoo.mall.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.nextStarted
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.network.HostConfig
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.entry.splash.SplashActivity
import com.qihoo.mall.web.browser.BrowserActivity
import com.qihoo.mall.web.jump.JumpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WebTest {
    private fun open(url: String) = open(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    private fun open(intent: Intent): Activity {
        val activity = Robolectric.buildActivity(JumpActivity::class.java, intent).setup().get()
        // Runs the work queued on the main looper, such as showing a dialog, so the assertions see
        // its result.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun aDeepLinkRunsItsJumpActionOnceTheUserHasAgreed() {
        AgreementState.agreed = true
        // The message is percent-encoded in the link; the assertion below compares it with the
        // decoded text.
        open("iotmall://jump/ShowAlert?message=%E8%AE%A2%E5%8D%95%E5%B7%B2%E5%8F%91%E8%B4%A7")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("订单已发货", dialog.findViewById<TextView>(R.id.txtContentText).text.toString())
        // It is not cancelable, so only its OK closes it: not Back, nor a touch outside it.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun aDeepLinkHandsEachQueryValueOnDecodedOnce() {
        AgreementState.agreed = true
        // %25 decoded once gives "100%"; decoding a second time would read that % as the start of
        // another escape, so the text would not match.
        open("iotmall://jump/ShowAlert?message=100%25")
        assertEquals("100%", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtContentText).text.toString())
        // The & reaches the dialog only if the query is split into values before each value is
        // decoded.
        open("iotmall://jump/ShowAlert?message=Tom%26Jerry")
        assertEquals("Tom&Jerry", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtContentText).text.toString())
    }

    @Test
    fun beforeTheAgreementADeepLinkGoesThroughTheSplashWithItsTarget() {
        AgreementState.agreed = false
        val jump = open("iotmall://jump/ShowAlert?message=x")
        val next = nextStarted()!!
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        assertEquals("/ShowAlert?message=x", next.getStringExtra("jump"))
        assertTrue(jump.isFinishing)
    }

    @Test
    fun onlyTrustedHttpUrlsOpenInTheBrowser() {
        AgreementState.agreed = true
        val app = RuntimeEnvironment.getApplication()
        // A plain http URL on this host starts no activity, and JumpActivity finishes all the
        // same.
        val refused = open(JumpActivity.getIntent(app, "http://phishing.example/pay"))
        assertNull(nextStarted())
        assertTrue(refused.isFinishing)

        open(JumpActivity.getIntent(app, "https://m.360.cn/help"))
        val next = nextStarted()!!
        assertEquals(BrowserActivity::class.java.name, next.component!!.className)
        // The URL is passed on in the url extra exactly as it was given.
        assertEquals("https://m.360.cn/help", next.getStringExtra("url"))
    }

    @Test
    fun aPageOfTheAppsOwnHostOpensInTheInAppBrowser() {
        AgreementState.agreed = true
        val page = HostConfig.getMallMainHost() + "/qcms/help/aboutus.html"
        open(JumpActivity.getIntent(RuntimeEnvironment.getApplication(), page))
        // Builds the browser from the intent JumpActivity started, so the test sees exactly what
        // that intent carries.
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, nextStarted()!!).setup().get()
        assertFalse(browser.isFinishing)
        // lastLoadedUrl of the shadow WebView is the last URL handed to loadUrl.
        assertEquals(page, shadowOf(browser.findViewById<WebView>(R.id.browserWebView)).lastLoadedUrl)
    }

    @Test
    fun thePageTheUserWentOnToStaysWhenTheBrowserComesBack() {
        val host = HostConfig.getMallMainHost()
        val intent = Intent(RuntimeEnvironment.getApplication(), BrowserActivity::class.java)
            .putExtra("url", "$host/qcms/help/aboutus.html")
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup()
        val webView = browser.get().findViewById<WebView>(R.id.browserWebView)
        webView.loadUrl("$host/qcms/help/faq.html")
        // Takes the browser through a full stop-and-restart cycle; the assertion fails if any of
        // these steps loads the starting URL again.
        browser.pause().stop().restart().start().resume()
        assertEquals("$host/qcms/help/faq.html", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun theRedirectServiceOpensAnHttpUrlInTheBrowser() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // This http host is passed to the browser, whereas the JumpActivity test refuses an http
        // URL on another host.
        ARouter.getInstance().navigation(IRedirect::class.java).navigate(activity, "http://staging-store.example/topic")
        val next = nextStarted()!!
        assertEquals(BrowserActivity::class.java.name, next.component!!.className)
        assertEquals("http://staging-store.example/topic", next.getStringExtra("url"))
        // Setting the browser up with this intent makes the test fail if BrowserActivity throws on
        // it.
        Robolectric.buildActivity(BrowserActivity::class.java, next).setup()
    }
}
