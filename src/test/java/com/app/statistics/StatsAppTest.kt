package com.app.statistics

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.google.gson.JsonObject
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.web.jump.JumpActivity
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.MallServer

/**
 * The stats agent starts once a process, as it does on a device: each test class of it runs in a
 * JVM of its own (see the pom) and holds one test. The stand-in server starts before the app.
 */
abstract class StatsAppTest {
    companion object {
        lateinit var server: MallServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = MallServer.startForApp()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    protected fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    protected fun events(key: String): List<JsonObject> = server.stats.reports("event").filter { it["key"].asString == key }

    /** The alert action with a utmSource, which records an H5Action event. */
    protected fun openTrackedAlert() {
        AgreementState.agreed = true
        Robolectric.buildActivity(JumpActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("iotmall://jump/ShowAlert?message=hi&utmSource=push"))).setup()
    }
}
