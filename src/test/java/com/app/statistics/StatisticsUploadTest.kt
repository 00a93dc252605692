package com.app.statistics

import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.qihoo.mall.common.iService.IStatistics
import org.robolectric.RuntimeEnvironment
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.MallServer

/**
 * The stats agent starts once a process, as it does on a device: each test class here runs in a JVM of its own
 * (see the pom) and holds one test.
 */
@RunWith(RobolectricTestRunner::class)
class StatisticsUploadTest {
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

    private fun events(key: String): List<JsonObject> = server.stats.reports("event").filter { it["key"].asString == key }

    @Test
    fun anUploadThatFailsIsKeptAndSentWithTheNextOne() {
        val app = RuntimeEnvironment.getApplication()
        val statistics = ARouter.getInstance().navigation(IStatistics::class.java)
        server.stats.setUploadsFailing(true)
        statistics.onPageEnd(app, "kept_event")
        waitFor { server.stats.refused() > 0 }
        assertTrue(events("kept_event").isEmpty())

        server.stats.setUploadsFailing(false)
        statistics.onPageEnd(app, "next_event")
        waitFor { events("next_event").isNotEmpty() }
        assertEquals(1, events("kept_event").size)
    }
}
