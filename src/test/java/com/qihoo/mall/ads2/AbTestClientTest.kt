package com.qihoo.mall.ads2

import android.os.Looper
import com.qihoo.adsdk.report.abtest.ABTestConfig
import com.qihoo.adsdk.report.abtest.ABTestListener
import com.qihoo.adsdk.report.abtest.ABTestManager
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.MallServer
import unnamed.AbTestManager
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class AbTestClientTest {
    companion object {
        private lateinit var server: MallServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = MallServer.startForApp()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    @Test
    fun theClientLoadsItsTestsFromTheServerAndTellsItsListener() {
        val app = RuntimeEnvironment.getApplication()
        var updates = 0
        val listener = ABTestListener { updates++ }
        val config = ABTestConfig().apply { testConfig = listener }
        ABTestManager.init(app, "YOUR_QDAS_APP_KEY", config)
        waitFor { updates == 1 }

        // The tests are kept: a client of the same config reads them without asking again. The
        // server lists the tests the user is in (testList), so the test counts as joined.
        val tests = AbTestManager().apply { init(app, config) }.getCurrentTests2()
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
        assertEquals(1, updates)
    }

    @Test
    fun aCallbackLinkFetchesTestsOnlyWhereTheConfigAllowsIt() {
        val app = RuntimeEnvironment.getApplication()
        val link = "qihoo.k2://abtest?callback=" + URLEncoder.encode("http://abtest.stat.example/abtest?appkey=k2", "UTF-8")
        for (allowed in listOf(false, true)) {
            var updates = 0
            // Timed updates off: only the link fetches tests.
            val config = ABTestConfig().apply {
                appKey = "k2"; configId = "k2"; c = "k2"; b = true
                urlCallbackEnabled = allowed
                testConfig = ABTestListener { updates++ }
            }
            val client = AbTestManager().apply { init(app, config) }
            client.onActivityNewIntent(link)
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
            if (allowed) {
                waitFor { updates == 1 }
                assertEquals("t1", client.getCurrentTests2()[0].testId)
            } else {
                assertEquals(0, updates)
                assertNull(client.getCurrentTests2())
            }
        }
    }
}
