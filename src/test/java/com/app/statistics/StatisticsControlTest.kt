package com.app.statistics

import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatisticsControlTest : StatsAppTest() {
    companion object {
        /** Before the app starts and fetches the control config. */
        @BeforeClass
        @JvmStatic
        fun reportingOff() = server.stats.setReporting(false)
    }

    @Test
    fun theControlConfigFromTheServerSwitchesReportingOff() {
        // The action records its event, then the screen's resume starts a session; the agent
        // handles both in that order, and the session's client data is still sent.
        openTrackedAlert()
        waitFor { server.stats.reports("client").isNotEmpty() }
        assertTrue(server.stats.reports("event").isEmpty())
    }
}
