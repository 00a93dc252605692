package com.app.statistics

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.google.gson.JsonObject
import com.qihoo.mall.common.state.AgreementState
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
class StatisticsControlTest {
    companion object {
        private lateinit var server: MallServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = MallServer.startForApp()
            server.stats.setReporting(false)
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
    fun theControlConfigFromTheServerSwitchesReportingOff() {
        AgreementState.agreed = true
        // The action records its event, then the screen's resume starts a session; the agent
        // handles both in that order, and the session's client data is still sent.
        Robolectric.buildActivity(JumpActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("iotmall://jump/ShowAlert?message=hi&utmSource=push"))).setup()
        waitFor { server.stats.reports("client").isNotEmpty() }
        assertTrue(server.stats.reports("event").isEmpty())
    }
}
