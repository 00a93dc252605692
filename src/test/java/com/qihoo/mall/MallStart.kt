package com.qihoo.mall

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.qihoo.frame.utils.util.AppInfo
import com.qihoo.mall.common.storage.CacheDirectories
import com.qihoo.mall.web.jump.JumpActivity
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubs.server.MallServer
import java.io.File
import java.time.Duration

/**
 * The start command (see README): the stand-in mall server starts, then Robolectric, the app's
 * host, creates MallApp from the manifest and runs its start. The launcher Activity opens and the
 * app's own navigation is followed, as Android would start each next screen: splash, guide (first
 * run; the user ticks the agreement and taps start), bundle. Each screen and the app's log are
 * printed.
 */
@RunWith(RobolectricTestRunner::class)
class MallStart {
    companion object {
        private lateinit var server: MallServer

        /** Before the app starts: its requests go to the stand-in server through the proxy settings. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = MallServer.startForApp()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private val services = HashMap<Class<*>, Service>()

    /** Runs the services the app started (Robolectric only records them), one instance a class, as Android would. */
    private fun runServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            val cls = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
            services.getOrPut(cls) { Robolectric.buildService(cls, intent).create().get() }.onStartCommand(intent, 0, 1)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Runs the screen until it starts the next one (or 10 s of its time pass). */
    private fun run(activity: Activity): Intent? {
        for (step in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            runServices()
            Thread.sleep(10)
            val next = shadowOf(app).nextStartedActivity ?: continue
            // The system's own screens (the permission request) are answered by nobody here.
            if (next.component != null) return next
            println("  asks the system: ${next.action}")
        }
        return null
    }

    @Test
    fun start() {
        println("started ${app.javaClass.name}")
        // The user granted the phone permission on an earlier run; with it the app reads its device id (the push alias).
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        AppInfo.loadDeviceInfo()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(screen, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            println("screen ${screen.simpleName}: ${texts(activity.window.decorView)}")
            if (activity is com.qihoo.mall.entry.guide.GuideActivity) {
                val pager = activity.findViewById<ViewPager>(com.qihoo.mall.entry.R.id.guidePager)
                pager.currentItem = pager.adapter!!.count - 1
                shadowOf(Looper.getMainLooper()).idle()
                val page = pager.getChildAt(pager.childCount - 1)
                page.findViewById<CheckBox>(com.qihoo.mall.entry.R.id.guideAgreementCheckBox).isChecked = true
                page.findViewById<View>(com.qihoo.mall.entry.R.id.guideStart).performClick()
                println("screen GuideActivity: agreed and started")
            }
            intent = run(activity)
            if (intent == null) {
                println("screen ${screen.simpleName} now shows: ${texts(activity.window.decorView)}")
            }
        }
        // Push: the app connected at start and set its alias to the device id; the push server sends it a message.
        for (step in 0 until 200) {
            if (server.push.aliases().containsValue(AppInfo.deviceId)) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            runServices()
        }
        println("push: alias ${server.push.aliases()}, message sent to ${server.push.send(AppInfo.deviceId,
            """{"msgId":"1","title":"订单已发货","content":"您的订单已发货","jump":"/ShowAlert?message=订单已发货"}""")} client(s)")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        for (step in 0 until 200) {
            if (notifications.allNotifications.isNotEmpty()) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            runServices()
        }
        for (notification in notifications.allNotifications) {
            println("notification: ${shadowOf(notification).contentTitle} / ${shadowOf(notification).contentText}; tapped:")
            Robolectric.buildActivity(JumpActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog()
            println("  dialog: ${if (dialog != null && dialog.isShowing) texts(dialog.window!!.decorView) else "none"}")
        }
        println("log:")
        for (log in ShadowLog.getLogs()) {
            println("${log.type}/${log.tag}: ${log.msg}")
        }
        File(CacheDirectories.getLogDir()).listFiles()?.forEach { print(it.readText()) }
    }
}
