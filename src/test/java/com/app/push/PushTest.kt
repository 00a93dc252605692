/*
 * Drives the push client end to end. One server serves the whole class; each test resets the SDK's
 * static singletons and the server's push records, and teardown stops whatever client PushService
 * holds. Tests wait through runServices, which starts the recorded service intents, drains the
 * main looper and polls a condition against a 15-second deadline. Helpers build message JSON, list
 * the shown notifications and wait for the device's alias to reach the server. JUnit makes a new
 * PushTest for each test, so the service cache starts empty each time.
 */
package com.app.push

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.app.Service
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.qihoo.frame.utils.util.AppInfo
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.MallSettingStorage
import com.qihoo.mall.web.jump.JumpActivity
import com.qihoo.manufacturer.PushMangerFactory
import com.qihoo.pushsdk.cx.PushClient
import com.qihoo.pushsdk.cx.PushClientAgent
import com.qihoo.pushsdk.cx.PushService
import com.qihoo.pushsdk.keepalive.KeepAliveManager
import com.qihoo.pushsdk.keepalive.PushJobService
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import stubs.server.MallServer

/**
 * Push from the app's start (MallInitializer runs PushInitializer.init) against the stand-in push
 * server. Robolectric records the services the SDK starts without running them; [runServices]
 * runs each, one instance a service class, as Android would.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {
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

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * One instance per service class for this test, reused across its starts.
     */
    private val services = HashMap<Class<*>, Service>()

    /**
     * The SDK's singletons live as long as the process: each test is a new one. The user granted
     * the phone permission at the splash, which then reads the device id.
     */
    @Before
    fun newProcess() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        AppInfo.loadDeviceInfo()
        // Cleared for each test because the server outlives every test.
        server.push.clear()
        // Set by field name: renaming either field makes setStaticField throw and fails every test
        // in setup.
        ReflectionHelpers.setStaticField(PushClientAgent::class.java, "instance", null)
        ReflectionHelpers.setStaticField(KeepAliveManager::class.java, "instance", null)
    }

    @After
    fun stopClient() {
        // Null when no client was started, as in the notification-only test; the field is then
        // cleared so the next test's service begins without one.
        ReflectionHelpers.getStaticField<PushClient?>(PushService::class.java, "pushClient")?.stop()
        ReflectionHelpers.setStaticField(PushService::class.java, "pushClient", null)
    }

    /**
     * Runs the services the app started, and lets the main looper and the network threads run,
     * until nothing is left to run and the condition holds.
     */
    private fun runServices(condition: () -> Boolean) {
        // The 15-second limit turns a stuck wait into a failure instead of a hang.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // Robolectric records startService calls; this takes the oldest one off that list, or
            // null when none remains.
            val intent = shadowOf(app).nextStartedService
            if (intent != null) {
                // Every started intent must name its component, which gives the class to build.
                val cls = Class.forName(intent.component!!.className)
                // Built and created only on a class's first start; later starts just call
                // onStartCommand again, as on a device.
                val service = services.getOrPut(cls) {
                    Robolectric.buildService(cls.asSubclass(Service::class.java), intent).create().get()
                }
                service.onStartCommand(intent, 0, 1)
            } else if (condition()) {
                return
            } else {
                // Gives background network threads time before the next poll.
                Thread.sleep(20)
            }
        }
        fail("timed out")
    }

    private fun notifications() =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * For message("off", "/") the JSON has msgId 7, title off, content off! and jump /; extra
     * entries are added and would replace a base key of the same name.
     */
    private fun message(title: String, jump: String, extra: Map<String, String> = emptyMap()) =
        JSONObject(mapOf("msgId" to "7", "title" to title, "content" to "$title!", "jump" to jump) + extra).toString()

    /**
     * Done when the server's alias map holds the device id as a value.
     */
    private fun connected() = runServices { server.push.aliases().containsValue(AppInfo.deviceId) }

    @Test
    fun atStartTheClientBindsAndSetsItsAliasToTheDeviceId() {
        connected()
        assertTrue(server.push.binds() > 0)
        // Alias commands within 5 s of the last one are refused.
        assertFalse(PushClientAgent.getInstance().setAlias(app, "another"))
    }

    @Test
    fun aMessageToTheDeviceShowsANotificationWhoseTapOpensItsJumpTarget() {
        connected()
        // The test expects send to report 1 for the one connected device.
        assertEquals(1, server.push.send(AppInfo.deviceId, message("到货", "/ShowAlert?message=到货")))
        runServices { notifications().isNotEmpty() }
        // single fails unless exactly one notification was shown.
        val notification = notifications().single()
        assertEquals("到货", shadowOf(notification).contentTitle)

        AgreementState.agreed = true
        // The intent a tap would send, taken from the notification's pending intent.
        val tap = shadowOf(notification.contentIntent).savedIntent
        // setup takes JumpActivity through create, start and resume.
        Robolectric.buildActivity(JumpActivity::class.java, tap).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // R is this package's resources; the dialog must show the message parameter of the jump
        // target.
        assertEquals("到货", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtContentText).text.toString())
        // Opening from the notification must also lead to an ack reaching the server.
        runServices { server.push.acked().isNotEmpty() }
    }

    @Test
    fun aPushNotificationGoesToAChannelTheAppCreated() {
        // Called directly, with no connection, to check only how the notification is built.
        PushNotifier.showNotification(app, "8", "到货", "到货!", "/")
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel the notification names must exist in the manager.
        assertNotNull(manager.getNotificationChannel(notifications().single().channelId ?: ""))
    }

    @Test
    fun noNotificationShowsWithPushOffOrWhenTheVersionOrChannelDoesNotMatch() {
        connected()
        MallSettingStorage.INSTANCE.putBoolean("pushState", false)
        server.push.send(AppInfo.deviceId, message("off", "/ShowAlert?message=off"))
        // With push off, the message must still be acked, so one ack shows it was handled without
        // being shown.
        runServices { server.push.acked().size == 1 }
        MallSettingStorage.INSTANCE.putBoolean("pushState", true)
        val version = AppInfo.versionCode
        // None of these four covers the current version: at version 10 they read 11.., ..9, 11~12
        // and 10..9, the last a reversed range.
        for (versions in listOf("${version + 1}..", "..${version - 1}", "${version + 1}~${version + 2}", "$version..${version - 1}")) {
            server.push.send(AppInfo.deviceId, message(versions, "/", mapOf("versions" to versions)))
        }
        // A channels value naming another store is expected to block the message too.
        server.push.send(AppInfo.deviceId, message("channel", "/", mapOf("channels" to "other-store")))
        // Ranges hold both ends: this one matches.
        server.push.send(AppInfo.deviceId, message("matches", "/", mapOf("versions" to "$version..$version")))
        runServices { notifications().isNotEmpty() }
        // Only the title of the last message may appear.
        assertEquals(listOf("matches"), notifications().map { shadowOf(it).contentTitle.toString() })
    }

    @Test
    fun aLostConnectionIsRetriedAndMessagesArriveAgain() {
        connected()
        // Bind count before the drop, so the wait below needs a fresh bind.
        val binds = server.push.binds()
        server.push.dropConnections()
        runServices { server.push.binds() > binds }
        // Delivery works again over the new connection.
        assertEquals(1, server.push.send(AppInfo.deviceId, message("again", "/")))
        runServices { notifications().isNotEmpty() }
    }

    @Test
    fun theKeepAliveJobsAreScheduledAndNoVendorChannelIsPickedWithoutOne() {
        connected()
        val jobs = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs
        // Sorted so the order of scheduling doesn't matter; exactly ids 1 to 4 must be pending.
        assertEquals(listOf(1, 2, 3, 4), jobs.map { it.id }.sorted())
        assertTrue(jobs.all { it.service.className == PushJobService::class.java.name })
        // With no vendor channel available here, the factory must return null.
        assertNull(PushMangerFactory.getManufacturerPushManager(app))
    }
}
