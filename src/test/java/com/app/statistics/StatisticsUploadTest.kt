/*
 * Checks that an event whose upload the stats server refuses is kept and sent once with the next
 * upload, and that this next upload reports the failure in its header.
 */
package com.app.statistics

import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.common.iService.IStatistics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StatisticsUploadTest : StatsAppTest() {
    @Test
    fun anUploadThatFailsIsKeptAndSentWithTheNextOne() {
        val app = RuntimeEnvironment.getApplication()
        val statistics = ARouter.getInstance().navigation(IStatistics::class.java)
        // From here the stats server refuses every upload until switched back.
        server.stats.setUploadsFailing(true)
        statistics.onPageEnd(app, "kept_event")
        // Waits until an upload was refused, so kept_event has been through a failed attempt.
        waitFor { server.stats.refused() > 0 }
        assertTrue(events("kept_event").isEmpty())

        server.stats.setUploadsFailing(false)
        statistics.onPageEnd(app, "next_event")
        waitFor { events("next_event").isNotEmpty() }
        // Exactly one: the kept event rides with the next upload and is not duplicated.
        assertEquals(1, events("kept_event").size)
        // The first upload after the failure names the protocol that failed and why, without the
        // ASCII punctuation of JSON; a later one no longer does.
        val headers = server.stats.headers()
        val afterFailure = headers.first { it.has("pp") }
        assertEquals(1, afterFailure["pp"].asInt)
        assertTrue(afterFailure["er"].asString.contains("503"))
        assertFalse(afterFailure["er"].asString.contains(":"))
        assertFalse(headers.last().has("pp"))
    }
}
