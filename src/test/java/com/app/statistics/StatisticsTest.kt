package com.app.statistics

import android.view.View
import com.qihoo.mall.entry.R
import com.qihoo.mall.entry.bundle.BundleActivity
import com.qihoo.sdk.qhadsdk.Const
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatisticsTest : StatsAppTest() {
    @Test
    fun screensAndJumpActionsRecordTheirPagesAndEventsAndTheUploadsBringThemToTheStatsServer() {
        val bundle = Robolectric.buildActivity(BundleActivity::class.java).setup().get()
        bundle.findViewById<View>(R.id.tabCategory).performClick()
        waitFor { events("main_tab_category").isNotEmpty() }
        // Opening a screen started a session, whose client data names the app key and channel. The
        // app shares its stats agent with the ad SDK, whose start (after the app's) sets its own key
        // and, as channel, the app's ad key.
        val client = server.stats.reports("client")[0]["header"].asJsonObject
        assertEquals(Const.QDAS_APPKEY, client["k"].asString)
        assertEquals("YOUR_APP_KEY", client["ch"].asString)

        // A page reports itself as CommonFragment does: onEvent when shown, onPageStart when hidden.
        // Leaving the home tab hid its first channel, a category channel, which reports its page.
        waitFor { server.stats.reports("activity").any { it["activities"].asString == "home_category_手机" } }
        val page = server.stats.reports("activity").first { it["activities"].asString == "home_category_手机" }
        assertTrue(page["duration"].asLong >= 0)
        assertEquals(page["end_millis"].asLong - page["start_millis"].asLong, page["duration"].asLong)

        openTrackedAlert()
        waitFor { events("H5Action").isNotEmpty() }
        val params = events("H5Action")[0]["seg"].asJsonObject
        assertEquals("ShowAlert", params["Action"].asString)
        assertEquals("message = hi", params["Params"].asString)
        assertEquals("push", params["utmSource"].asString)
    }
}
