package com.app.statistics

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.entry.R
import com.qihoo.mall.entry.bundle.BundleActivity
import com.qihoo.mall.web.jump.JumpActivity
import org.robolectric.Robolectric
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
class StatisticsTest {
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
    fun screensAndJumpActionsRecordTheirPagesAndEventsAndTheUploadsBringThemToTheStatsServer() {
        val bundle = Robolectric.buildActivity(BundleActivity::class.java).setup().get()
        bundle.findViewById<View>(R.id.tabCategory).performClick()
        waitFor { events("main_tab_category").isNotEmpty() }
        // Opening a screen started a session, whose client data names the app key and channel.
        val client = server.stats.reports("client")[0]["header"].asJsonObject
        assertEquals("YOUR_QDAS_APP_KEY", client["k"].asString)
        assertEquals("999999", client["ch"].asString)

        // A page reports itself as CommonFragment does: onEvent when shown, onPageStart when hidden.
        val statistics = ARouter.getInstance().navigation(IStatistics::class.java)
        statistics.onEvent(bundle, "page_demo")
        Thread.sleep(30)
        statistics.onPageStart(bundle, "page_demo")
        waitFor { server.stats.reports("activity").any { it["activities"].asString == "page_demo" } }
        val page = server.stats.reports("activity").first { it["activities"].asString == "page_demo" }
        assertTrue(page["duration"].asLong >= 30)
        assertEquals(page["end_millis"].asLong - page["start_millis"].asLong, page["duration"].asLong)

        AgreementState.agreed = true
        Robolectric.buildActivity(JumpActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("iotmall://jump/ShowAlert?message=hi&utmSource=push"))).setup()
        waitFor { events("H5Action").isNotEmpty() }
        val params = events("H5Action")[0]["seg"].asJsonObject
        assertEquals("ShowAlert", params["Action"].asString)
        assertEquals("message = hi", params["Params"].asString)
        assertEquals("push", params["utmSource"].asString)
    }
}
