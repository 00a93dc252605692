/*
 * Tests the splash ad path and the ad SDK's helpers against stub servers: the SDK set up at start,
 * the splash showing, opening, skipping and timing out an ad, and refusing ads past their end or
 * within their frequency, plus the picker that rotates image ads, a GIF preload and the A/B test
 * client. Each splash test opens the splash twice: the first run only fetches and caches the ad
 * list, and the second shows from that cache. Setup clears app storage and sticky events; teardown
 * waits for SplashManager's private requesting flag to drop and destroys every splash opened, so
 * no open request or late answer reaches the next test. The main looper is advanced by hand with
 * idle and idleFor.
 */
package com.qihoo.mall.ads2

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.qihoo.adsdk.report.abtest.ABTestConfig
import com.qihoo.adsdk.report.abtest.ABTestListener
import com.qihoo.adsdk.report.abtest.ABTestManager
import com.qihoo.adsdk.report.util.CommonUtils2
import com.qihoo.mall.nextStarted
import com.qihoo.mall.waitFor
import com.qihoo.mall.common.storage.AppStorage
import com.qihoo.mall.entry.R
import com.qihoo.mall.entry.bundle.BundleActivity
import com.qihoo.mall.entry.splash.SplashActivity
import com.qihoo.mall.entry.splash.SplashManager
import com.qihoo.mall.web.browser.BrowserActivity
import com.qihoo.sdk.qhadsdk.Const
import com.qihoo.sdk.qhadsdk.QHAdSdk
import com.qihoo.sdk.qhadsdk.model.AdModel
import com.qihoo.sdk.qhadsdk.view.SplashAdView
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.AdServer
import stubs.server.MallServer
import unnamed.AbTestManager
import unnamed.AdFrequencyChecker
import unnamed.ImageAdCache
import java.net.URLEncoder
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    companion object {
        private lateinit var server: MallServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = MallServer.startForApp()
            // Turned on once for the class, so every test's splash is given ads from server.ads.
            server.setSplashAds(true)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * In seconds, the unit the ads' start and end times use.
     */
    private val now = System.currentTimeMillis() / 1000
    /**
     * Every splash controller opened, so openSplash and the teardown can pause, stop and destroy
     * them.
     */
    private val opened = mutableListOf<ActivityController<SplashActivity>>()

    /**
     * Starts a minute before now and by default ends 86400 seconds, a day, after it; the last
     * argument is the colour the image check below compares against.
     */
    private fun ad(end: Long = now + 86400, frequency: Int = 0) =
        AdServer.Ad("a1", now - 60, end, "http://staging-store.example/qcms/help/relief.html", 3, 10, frequency, 0x3949AB)

    /** A returning user (the guide was shown) and no splash config left from another test. */
    @Before
    fun returningUser() {
        AppStorage.clear()
        AppStorage.markGuideShown()
        // Sticky events are cleared so a config posted in an earlier test is not delivered to this
        // test's splash.
        EventBus.getDefault().removeAllStickyEvents()
    }

    /**
     * Each test ends with the app's requests answered: a splash config request still open lets no
     * later splash ask again, and a late ad list would land in the next test's store.
     */
    @After
    fun requestsAnswered() {
        // Read by reflection with get(null), as a static field of SplashManager.
        val requesting = SplashManager::class.java.getDeclaredField("requesting").apply { isAccessible = true }
        waitFor { !(requesting.get(null) as AtomicBoolean).get() }
        opened.forEach { it.pause().stop().destroy() }
        // The sleep lets background callbacks post to the main thread, and idle() then runs them
        // before the next test.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }


    /** Opens the splash; returns the SDK's ad view once it shows, or null once the splash moved on. */
    private fun openSplash(): Pair<SplashActivity, SplashAdView?> {
        // As in a new run of the app: the splashes before are gone, with the config they were given.
        opened.forEach { it.pause().stop().destroy() }
        // Cleared after the destroys, so opened holds only the splash of this run.
        opened.clear()
        EventBus.getDefault().removeAllStickyEvents()
        // Added to opened before setup(), so it is torn down even if setup fails.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).also { opened.add(it) }.setup().get()
        // The splash asks for its config a second after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val content = splash.findViewById<FrameLayout>(R.id.splashContentView)
        // The first SplashAdView among the content's children, or null when none was added.
        fun adView() = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<SplashAdView>().firstOrNull()
        // The wait ends either way; which one it was decides whether the returned view is null.
        waitFor { adView() != null || splash.isFinishing }
        return splash to adView()
    }

    /** The SDK shows ads from the list it cached: the first splash only fetches it and moves on. */
    private fun firstSplashCachesTheAds() {
        val (splash, shown) = openSplash()
        // The first splash has no cached list to show from, so no ad view appears.
        assertNull(shown)
        assertEquals(BundleActivity::class.java.name, nextStarted()!!.component!!.className)
        // Waits for the SDK's prefs to hold a non-empty ad list, which the next openSplash shows
        // from.
        waitFor { !splash.getSharedPreferences("qhad_cache_data", 0).getString("key_ad_list", "").isNullOrEmpty() }
        // Lets the fetch's last callbacks finish.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theStartInitialisesTheAdSdkWithTheAppsKeyAndItsServer() {
        // The key and the prod environment are those the app's start gave the SDK, and its context
        // is the application.
        assertEquals("YOUR_APP_KEY", QHAdSdk.qHAdConfig.appKey)
        assertEquals("prod", QHAdSdk.qHAdConfig.serverEnv)
        assertEquals(RuntimeEnvironment.getApplication(), QHAdSdk.contextOfAdSdk)
        assertEquals(Const.QDAS_APPKEY, CommonUtils2.getAppKey(QHAdSdk.contextOfAdSdk))
    }

    @Test
    fun theSplashShowsTheServersAdAndATapOpensItsJumpTarget() {
        server.ads.setAds(ad())
        firstSplashCachesTheAds()

        val (splash, ad) = openSplash()
        val image = ad!!.findViewById<ImageView>(com.qihoo.sdk.qhadsdk.R.id.iv_ad)
        val colour = (image.drawable as BitmapDrawable).bitmap.getPixel(0, 0)
        // The alpha byte is masked off, leaving the ad's colour in the low 24 bits.
        assertEquals(0x3949AB, colour and 0xFFFFFF)
        val countdown = ad.findViewById<TextView>(com.qihoo.sdk.qhadsdk.R.id.tv_countdown)
        assertEquals(View.VISIBLE, countdown.visibility)
        // The countdown is visible and begins with the skip label.
        assertTrue(countdown.text.startsWith("跳过 "))

        image.performClick()
        // The bundle opens, and the ad's page over it; the page's route may pass the interceptor
        // after the bundle has started.
        val started = listOf(nextStarted()!!, nextStarted()!!).associateBy { it.component!!.className }
        assertEquals(setOf(BrowserActivity::class.java.name, BundleActivity::class.java.name), started.keys)
        val page = started.getValue(BrowserActivity::class.java.name)
        assertEquals("http://staging-store.example/qcms/help/relief.html", page.getStringExtra("url"))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun theAdsSkipAndItsTimeOutMoveOnToTheBundle() {
        server.ads.setAds(ad())
        firstSplashCachesTheAds()

        val (skipped, ad) = openSplash()
        // The countdown view is the skip button.
        ad!!.findViewById<View>(com.qihoo.sdk.qhadsdk.R.id.tv_countdown).performClick()
        assertEquals(BundleActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(skipped.isFinishing)

        val (timedOut, again) = openSplash()
        assertTrue(again != null)
        // Five seconds of main-looper time let the countdown run out without any tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(BundleActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(timedOut.isFinishing)
    }

    @Test
    fun anAdPastItsEndIsNotShownAndTheSplashMovesOn() {
        // The ad ended a second before now, so the second splash must not show it.
        server.ads.setAds(ad(end = now - 1))
        firstSplashCachesTheAds()

        val (splash, ad) = openSplash()
        assertNull(ad)
        assertEquals(BundleActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun anAdShownWithinItsFrequencyIsNotShownAgain() {
        // A frequency of 3600 with the ad shown just before makes the second splash fall within
        // it.
        server.ads.setAds(ad(frequency = 3600))
        firstSplashCachesTheAds()

        val (_, shown) = openSplash()
        shown!!.findViewById<View>(com.qihoo.sdk.qhadsdk.R.id.tv_countdown).performClick()
        nextStarted()

        val (splash, again) = openSplash()
        assertNull(again)
        assertEquals(BundleActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun imageAdsInTheirWindowTakeTurnsByTheirShowCounts() {
        // Each model starts a minute ago, is shown once per turn (times = 1), and by default ends
        // a minute from now.
        fun model(id: String, type: String = "img", end: Long = now + 60) = AdModel().apply {
            this.id = id
            start_time = now - 60
            end_time = end
            resource_info = AdModel.ResourceInfo().apply {
                this.type = type
                url = AdModel.ADUrl().apply { sm = "http://ad.example/ad/$id.png" }
            }
            show_info = AdModel.ShowInfo().apply { times = 1 }
        }
        // The video ad is not an image and old has ended, so only a and b can be picked.
        val ads = listOf(model("video", type = "video"), model("old", end = now - 1), model("a"), model("b"))
        val checker = AdFrequencyChecker()
        // Each ad is shown its times, then the counts start again.
        assertEquals(listOf("a", "b", "a"), (1..3).map { checker.pickAdToShow(ads)!!.id })
        // The first two ads are the video and the ended one, so there is nothing to pick and null
        // comes back.
        assertNull(checker.pickAdToShow(ads.take(2)))
    }

    @Test
    fun aGifAdImageIsPreloadedWithoutACrash() {
        // An inline data URI, so the preload needs no network.
        val gif = "data:image/gif;base64,R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7"
        ImageAdCache.getInstance().cacheImage(gif, 10, 10)
        // Glide decodes it on its own threads and hands the GIF drawable to the main thread.
        repeat(50) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun theAbTestClientLoadsItsTestsFromTheServerAndTellsItsListener() {
        val app = RuntimeEnvironment.getApplication()
        var updates = 0
        // Counts every time the client reports loaded tests.
        val listener = ABTestListener { updates++ }
        val config = ABTestConfig().apply { testConfig = listener }
        ABTestManager.init(app, "YOUR_QDAS_APP_KEY", config)
        waitFor { updates == 1 }

        // The tests are kept: a client of the same config reads them without asking again. The
        // server lists the tests the user is in (testList), so the test counts as joined.
        val tests = AbTestManager().apply { init(app, config) }.getCurrentTests()
        assertEquals(1, tests.size)
        val test = tests[0]
        assertEquals("t1", test.testId)
        assertEquals("p2", test.planId)
        assertEquals(1, test.planIndex)
        assertEquals("blue", test.vars.getString("color"))
        assertEquals(5.0, test.vars.getDouble("seconds"), 0.0)
        assertArrayEquals(arrayOf("splash_event_click"), test.metrics)
        assertTrue(test.joined)
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // Still one update after the pause: the second client did not fetch again and report.
        assertEquals(1, updates)
    }

    @Test
    fun anAbTestCallbackLinkFetchesTestsOnlyWhereTheConfigAllowsIt() {
        val app = RuntimeEnvironment.getApplication()
        // The callback address is URL-encoded into the link's query.
        val link = "qihoo.k2://abtest?callback=" + URLEncoder.encode("http://abtest.stat.example/abtest?appkey=k2", "UTF-8")
        // The same steps run with the link callback off, then on, each with its own update count
        // and client.
        for (allowed in listOf(false, true)) {
            var updates = 0
            // Timed updates off: only the link fetches tests.
            val config = ABTestConfig().apply {
                appKey = "k2"; configId = "k2"; c = "k2"; b = true
                urlCallbackEnabled = allowed
                testConfig = ABTestListener { updates++ }
            }
            val client = AbTestManager().apply { init(app, config) }
            // Hands the link to the client as if an activity had received it in a new intent.
            client.onActivityNewIntent(link)
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
            if (allowed) {
                waitFor { updates == 1 }
                assertEquals("t1", client.getCurrentTests()[0].testId)
            } else {
                assertEquals(0, updates)
                // With the callback off nothing was loaded, and getCurrentTests returns null
                // rather than an empty list.
                assertNull(client.getCurrentTests())
            }
        }
    }
}
